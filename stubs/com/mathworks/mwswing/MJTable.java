/*
 * Stand-in for the host's Swing extension of the same name: the host can't be had here, so Swing
 * does the work.
 */
package com.mathworks.mwswing;

public class MJTable extends javax.swing.JTable {
    public MJTable(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
    }
}
