package com.mathworks.toolbox.database.utilities;

import java.util.Arrays;

/**
 * A growing list of int values that hands them back as a int[] without boxing.
 */
public class intArrayList {
    private int[] data;
    private int size = 0;

    /**
     * @param initialCapacity room made at first; 0 is allowed
     */
    public intArrayList(int initialCapacity) {
        data = new int[initialCapacity];
    }

    public void add(int value) {
        if (size == data.length) {
            data = Arrays.copyOf(data, data.length * 2 + 1);
        }
        data[size++] = value;
    }

    /**
     * @return the values added, in order
     */
    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }
}
