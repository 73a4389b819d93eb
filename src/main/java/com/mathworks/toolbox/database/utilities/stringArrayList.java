package com.mathworks.toolbox.database.utilities;

import java.util.ArrayList;

/**
 * A growing list of strings that hands them back as a String[].
 */
public class stringArrayList {
    private ArrayList<String> data = new ArrayList<String>();

    public stringArrayList() {
    }

    public void add(String value) {
        data.add(value);
    }

    /**
     * @return the strings added, in order
     */
    public String[] toArray() {
        return data.toArray(new String[data.size()]);
    }
}
