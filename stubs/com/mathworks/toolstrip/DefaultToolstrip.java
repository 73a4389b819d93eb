/*
 * Stand-in for the host's toolstrip: the host can't be had here. A row of tab titles above the
 * panel of the current tab; Swing does the work.
 */
package com.mathworks.toolstrip;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class DefaultToolstrip implements Toolstrip {
    private final JPanel component = new JPanel(new BorderLayout());
    private final JPanel tabRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
    private final JPanel body = new JPanel(new CardLayout());
    private final ButtonGroup tabButtonGroup = new ButtonGroup();
    private final Map<String, JToggleButton> tabButtons = new HashMap<String, JToggleButton>();
    private final Model model = new Model();
    private String currentTab;
    private boolean collapsable = true;

    public DefaultToolstrip() {
        component.add(tabRow, BorderLayout.NORTH);
        component.add(body, BorderLayout.CENTER);
    }

    public Model getModel() {
        return model;
    }

    public JComponent getComponent() {
        return component;
    }

    public void setCurrentTab(String name) {
        ((CardLayout) body.getLayout()).show(body, name);
        tabButtons.get(name).setSelected(true);
        currentTab = name;
        body.setVisible(true);
        component.revalidate();
    }

    public void setAttribute(String attribute, boolean value) {
        if (NO_TABS.equals(attribute)) {
            tabRow.setVisible(!value);
        } else if (COLLAPSABLE.equals(attribute)) {
            collapsable = value;
            if (!collapsable) {
                body.setVisible(true);
            }
        }
    }

    /**
     * The tabs of the toolstrip; each added tab gets a title button and a card in the body.
     */
    public class Model {
        public void add(final ToolstripTab tab) {
            body.add(tab.getComponent(), tab.getName());
            JToggleButton button = new JToggleButton(tab.getTitle());
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Clicking the current tab again folds or unfolds the strip
                    if (tab.getName().equals(currentTab) && collapsable) {
                        body.setVisible(!body.isVisible());
                        component.revalidate();
                    } else {
                        setCurrentTab(tab.getName());
                    }
                }
            });
            tabButtonGroup.add(button);
            tabButtons.put(tab.getName(), button);
            tabRow.add(button);
            if (currentTab == null) {
                setCurrentTab(tab.getName());
            }
        }
    }
}
