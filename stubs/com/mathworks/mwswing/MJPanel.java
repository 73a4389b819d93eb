/*
 * Stand-in for the host's Swing extension of the same name: the host can't be had here, so Swing
 * does the work.
 */
package com.mathworks.mwswing;

import java.awt.LayoutManager;

public class MJPanel extends javax.swing.JPanel {
    public MJPanel() {
    }

    public MJPanel(LayoutManager layout) {
        super(layout);
    }
}
