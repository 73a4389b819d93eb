/*
 * Stand-in for the host's toolstrip tab: the host can't be had here. A tab has a name, a title
 * and a Swing panel that holds its components in a row.
 */
package com.mathworks.toolstrip;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ToolstripTab {
    private final String name;
    private final String title;
    private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));

    public ToolstripTab(String name, String title) {
        this.name = name;
        this.title = title;
        panel.setName(name);
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void add(Component component) {
        panel.add(component);
    }

    public JComponent getComponent() {
        return panel;
    }
}
