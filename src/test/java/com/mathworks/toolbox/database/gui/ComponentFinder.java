/*
 * Searches depth-first, testing each child's name before descending into it, so the first match in
 * child order wins. It returns null when no component in the tree has the name.
 */
package com.mathworks.toolbox.database.gui;

import java.awt.Component;
import java.awt.Container;

// Finds a component by its name in a Swing tree
final class ComponentFinder {
    private ComponentFinder() {
    }

    static Component find(Container container, String name) {
        for (Component c : container.getComponents()) {
            if (name.equals(c.getName())) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
