package com.mathworks.toolbox.database.utilities;

import java.util.Arrays;

/**
 * A growing list of short values that hands them back as a short[] without boxing.
 */
public class shortArrayList {
    private short[] data;
    private int size = 0;

    /**
     * @param initialCapacity room made at first; 0 is allowed
     */
    public shortArrayList(int initialCapacity) {
        data = new short[initialCapacity];
    }

    public void add(short value) {
        if (size == data.length) {
            data = Arrays.copyOf(data, data.length * 2 + 1);
        }
        data[size++] = value;
    }

    /**
     * @return the values added, in order
     */
    public short[] toArray() {
        return Arrays.copyOf(data, size);
    }
}
