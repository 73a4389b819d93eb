package com.mathworks.toolbox.database.utilities;

import java.util.Arrays;

/**
 * A growing list of boolean values that hands them back as a boolean[] without boxing.
 */
public class booleanArrayList {
    private boolean[] data;
    private int size = 0;

    /**
     * @param initialCapacity room made at first; 0 is allowed
     */
    public booleanArrayList(int initialCapacity) {
        data = new boolean[initialCapacity];
    }

    public void add(boolean value) {
        if (size == data.length) {
            data = Arrays.copyOf(data, data.length * 2 + 1);
        }
        data[size++] = value;
    }

    /**
     * @return the values added, in order
     */
    public boolean[] toArray() {
        return Arrays.copyOf(data, size);
    }
}
