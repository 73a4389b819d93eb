/*
 * Stand-in for the host's Swing extension of the same name: the host can't be had here, so Swing
 * does the work.
 */
package com.mathworks.mwswing;

import java.awt.Frame;

public class MJDialog extends javax.swing.JDialog {
    public MJDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }
}
