/*
 * Stand-in for the host's editor tool that wraps long comments: the host can't be had here.
 */
package com.mathworks.widgets.text.matlab.comment;

import javax.swing.text.JTextComponent;

public class CommentWrappingUtils {

    // Comment lines longer than this are wrapped
    private static final int WIDTH = 75;

    private CommentWrappingUtils() {
    }

    /**
     * Wraps the comment lines of the selected lines at word breaks, so that none is longer than
     * WIDTH where its words allow.
     */
    public static void wrapComments(JTextComponent component) {
        String all = component.getText();
        int start = all.lastIndexOf('\n', component.getSelectionStart() - 1) + 1;
        int end = component.getSelectionEnd();
        StringBuilder wrapped = new StringBuilder();
        String[] lines = all.substring(start, end).split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            String body = line.trim();
            if (body.startsWith("%") && line.length() > WIDTH) {
                String lead = line.substring(0, line.indexOf('%')) + "% ";
                StringBuilder current = new StringBuilder(lead);
                for (String word : body.substring(1).trim().split(" +")) {
                    if (current.length() > lead.length()
                            && current.length() + 1 + word.length() > WIDTH) {
                        wrapped.append(current).append('\n');
                        current = new StringBuilder(lead);
                    }
                    current.append(current.length() > lead.length() ? " " : "").append(word);
                }
                line = current.toString();
            }
            wrapped.append(line).append(i < lines.length - 1 ? "\n" : "");
        }
        component.select(start, end);
        component.replaceSelection(wrapped.toString());
    }
}
