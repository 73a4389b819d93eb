package com.mathworks.toolbox.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Reads database metadata result sets, such as the catalogs, schemas, tables and columns that
 * DatabaseMetaData lists, into plain Vectors of strings.
 */
public class databaseDMD {

    public databaseDMD() {}

    /**
     * Returns every cell of columns 1 to numCols - 1 as a String, row after row, in one Vector. A
     * NULL cell is an empty string. An empty result gives a Vector holding one empty string.
     */
    public Vector dmdParseResultSetIntoVector(ResultSet rs, int numCols) throws SQLException {
        Vector cells = new Vector();
        while (rs.next()) {
            for (int i = 1; i < numCols; i++) {
                String cell = rs.getString(i);
                cells.addElement(cell == null ? "" : cell);
            }
        }
        if (cells.isEmpty()) {
            cells.addElement("");
        }
        return cells;
    }
}
