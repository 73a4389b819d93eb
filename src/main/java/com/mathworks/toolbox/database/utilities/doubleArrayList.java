package com.mathworks.toolbox.database.utilities;

import java.util.Arrays;

/**
 * A growing list of double values that hands them back as a double[] without boxing.
 */
public class doubleArrayList {
    private double[] data;
    private int size = 0;

    /**
     * @param initialCapacity room made at first; 0 is allowed
     */
    public doubleArrayList(int initialCapacity) {
        data = new double[initialCapacity];
    }

    public void add(double value) {
        if (size == data.length) {
            data = Arrays.copyOf(data, data.length * 2 + 1);
        }
        data[size++] = value;
    }

    /**
     * @return the values added, in order
     */
    public double[] toArray() {
        return Arrays.copyOf(data, size);
    }
}
