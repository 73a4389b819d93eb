package com.mathworks.toolbox.database.gui;

import java.util.ArrayList;

/**
 * A table and the columns chosen from it. The browser names it catalog.schema.table with the
 * parts that exist.
 */
public class DatabaseTable {
    private String name;
    private ArrayList<String> columns = new ArrayList<String>();

    public DatabaseTable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addColumn(String column) {
        columns.add(column);
    }

    public String[] getColumns() {
        return columns.toArray(new String[columns.size()]);
    }
}
