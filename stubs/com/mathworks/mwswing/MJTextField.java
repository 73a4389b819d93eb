/*
 * Stand-in for the host's Swing extension of the same name: the host can't be had here, so Swing
 * does the work.
 */
package com.mathworks.mwswing;

public class MJTextField extends javax.swing.JTextField {
    public MJTextField() {
    }

    public MJTextField(String text) {
        super(text);
    }
}
