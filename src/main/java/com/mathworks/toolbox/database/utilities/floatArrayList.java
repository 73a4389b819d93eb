package com.mathworks.toolbox.database.utilities;

import java.util.Arrays;

/**
 * A growing list of float values that hands them back as a float[] without boxing.
 */
public class floatArrayList {
    private float[] data;
    private int size = 0;

    /**
     * @param initialCapacity room made at first; 0 is allowed
     */
    public floatArrayList(int initialCapacity) {
        data = new float[initialCapacity];
    }

    public void add(float value) {
        if (size == data.length) {
            data = Arrays.copyOf(data, data.length * 2 + 1);
        }
        data[size++] = value;
    }

    /**
     * @return the values added, in order
     */
    public float[] toArray() {
        return Arrays.copyOf(data, size);
    }
}
