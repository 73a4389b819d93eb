/*
 * Stand-in for the host's Swing extension of the same name: the host can't be had here, so Swing
 * does the work.
 */
package com.mathworks.mwswing;

public class MJFrame extends javax.swing.JFrame {
    public MJFrame() {
    }

    public MJFrame(String title) {
        super(title);
    }
}
