package com.mathworks.toolbox.database.gui;

/**
 * User object of a table or column node in the browser tree. Two nodes are equal when their
 * texts are, so a node made anew finds the stored one in a Hashtable.
 */
public class TableColTreeNode {
    private String text;
    private boolean selected;
    private boolean ctrlClicked;

    public TableColTreeNode(String text, boolean selected) {
        this.text = text;
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Set when the node was last selected by a ctrl-click, which keeps the rest of the selection.
     */
    public void setCtrlClicked(boolean ctrlClicked) {
        this.ctrlClicked = ctrlClicked;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TableColTreeNode && text.equals(((TableColTreeNode) o).text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    // The tree shows the node by its text
    @Override
    public String toString() {
        return text;
    }
}
