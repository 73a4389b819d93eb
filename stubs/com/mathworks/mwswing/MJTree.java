/*
 * Stand-in for the host's Swing extension of the same name: the host can't be had here, so Swing
 * does the work.
 */
package com.mathworks.mwswing;

import javax.swing.tree.TreeModel;

public class MJTree extends javax.swing.JTree {
    public MJTree(TreeModel model) {
        super(model);
    }
}
