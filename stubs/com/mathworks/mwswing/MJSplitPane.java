/*
 * Stand-in for the host's Swing extension of the same name: the host can't be had here, so Swing
 * does the work.
 */
package com.mathworks.mwswing;

import java.awt.Component;

public class MJSplitPane extends javax.swing.JSplitPane {
    public MJSplitPane(int orientation, Component left, Component right) {
        super(orientation, left, right);
    }
}
