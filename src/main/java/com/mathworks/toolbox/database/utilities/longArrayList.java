package com.mathworks.toolbox.database.utilities;

import java.util.Arrays;

/**
 * A growing list of long values that hands them back as a long[] without boxing.
 */
public class longArrayList {
    private long[] data;
    private int size = 0;

    /**
     * @param initialCapacity room made at first; 0 is allowed
     */
    public longArrayList(int initialCapacity) {
        data = new long[initialCapacity];
    }

    public void add(long value) {
        if (size == data.length) {
            data = Arrays.copyOf(data, data.length * 2 + 1);
        }
        data[size++] = value;
    }

    /**
     * @return the values added, in order
     */
    public long[] toArray() {
        return Arrays.copyOf(data, size);
    }
}
