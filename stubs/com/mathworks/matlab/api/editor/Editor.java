/*
 * Stand-in for the host's interface to one editor window: the host can't be had here.
 */
package com.mathworks.matlab.api.editor;

import javax.swing.text.JTextComponent;

public interface Editor {
    JTextComponent getTextComponent();

    /**
     * Indents the lines of the text by the blocks of the host's language.
     */
    void smartIndentContents();

    void bringToFront();
}
