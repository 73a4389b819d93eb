/*
 * Stand-in for the host's interface to its editor: the host can't be had here.
 */
package com.mathworks.matlab.api.editor;

public interface EditorApplication {
    /**
     * Opens a new, unsaved editor holding the text.
     */
    Editor newEditor(String text);
}
