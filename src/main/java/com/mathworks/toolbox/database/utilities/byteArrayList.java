package com.mathworks.toolbox.database.utilities;

import java.util.Arrays;

/**
 * A growing list of byte values that hands them back as a byte[] without boxing.
 */
public class byteArrayList {
    private byte[] data;
    private int size = 0;

    /**
     * @param initialCapacity room made at first; 0 is allowed
     */
    public byteArrayList(int initialCapacity) {
        data = new byte[initialCapacity];
    }

    public void add(byte value) {
        if (size == data.length) {
            data = Arrays.copyOf(data, data.length * 2 + 1);
        }
        data[size++] = value;
    }

    /**
     * @return the values added, in order
     */
    public byte[] toArray() {
        return Arrays.copyOf(data, size);
    }
}
