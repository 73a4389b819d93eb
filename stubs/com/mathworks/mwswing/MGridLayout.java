/*
 * Stand-in for the host's Swing extension of the same name: the host can't be had here, so Swing
 * does the work.
 */
package com.mathworks.mwswing;

public class MGridLayout extends java.awt.GridLayout {
    public MGridLayout(int rows, int cols) {
        super(rows, cols);
    }

    public MGridLayout(int rows, int cols, int hgap, int vgap) {
        super(rows, cols, hgap, vgap);
    }
}
