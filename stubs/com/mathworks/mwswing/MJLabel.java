/*
 * Stand-in for the host's Swing extension of the same name: the host can't be had here, so Swing
 * does the work.
 */
package com.mathworks.mwswing;

import javax.swing.Icon;

public class MJLabel extends javax.swing.JLabel {
    public MJLabel() {
    }

    public MJLabel(String text) {
        super(text);
    }

    public MJLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    public MJLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }
}
