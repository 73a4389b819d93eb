/*
 * Stand-in for the host's Swing extension of the same name: the host can't be had here, so Swing
 * does the work.
 */
package com.mathworks.mwswing;

import java.awt.Component;

public class MJScrollPane extends javax.swing.JScrollPane {
    public MJScrollPane() {
    }

    public MJScrollPane(Component view) {
        super(view);
    }
}
