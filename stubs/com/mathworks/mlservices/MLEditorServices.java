/*
 * Stand-in for the host's editor services: the host can't be had here, so an editor is a plain
 * window holding the text.
 */
package com.mathworks.mlservices;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplication;

import java.awt.Font;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

public class MLEditorServices {

    private static final EditorApplication EDITOR_APPLICATION = new EditorApplication() {
        @Override
        public Editor newEditor(String text) {
            return new EditorWindow(text);
        }
    };

    private MLEditorServices() {
    }

    public static EditorApplication getEditorApplication() {
        return EDITOR_APPLICATION;
    }

    /**
     * An editor: a window with the text, shown when it is opened.
     */
    private static class EditorWindow implements Editor {
        // Words that open a block of the host's language, and words that stand between parts of one
        private static final List<String> OPENING = Arrays.asList("if", "for", "parfor", "while",
                "switch", "try", "function");
        private static final List<String> MIDDLE = Arrays.asList("else", "elseif", "case",
                "otherwise", "catch");

        private final JFrame frame = new JFrame("Untitled");
        private final JTextArea text = new JTextArea(30, 90);

        EditorWindow(String contents) {
            text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            text.setText(contents);
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.getContentPane().add(new JScrollPane(text));
            frame.pack();
            frame.setVisible(true);
        }

        @Override
        public JTextComponent getTextComponent() {
            return text;
        }

        @Override
        public void smartIndentContents() {
            String[] lines = text.getText().split("\n", -1);
            StringBuilder indented = new StringBuilder();
            int depth = 0;
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                String word = line.split("[^A-Za-z]", 2)[0];
                if (word.equals("end")) {
                    depth = Math.max(0, depth - 1);
                }
                int indent = MIDDLE.contains(word) ? Math.max(0, depth - 1) : depth;
                for (int k = 0; k < indent && line.length() > 0; k++) {
                    indented.append("    ");
                }
                indented.append(line).append(i < lines.length - 1 ? "\n" : "");
                if (OPENING.contains(word)) {
                    depth++;
                }
            }
            text.setText(indented.toString());
        }

        @Override
        public void bringToFront() {
            frame.setVisible(true);
            frame.toFront();
            text.requestFocusInWindow();
        }
    }
}
