/*
 * Stand-in for the host's toolstrip split button: the host can't be had here. A Swing button
 * whose main part clicks as usual (its action listeners run) and whose arrow at the right edge
 * opens the popup menu instead.
 */
package com.mathworks.toolstrip.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

public class TSSplitButton extends JButton {
    private static final int ARROW_WIDTH = 16;
    private JPopupMenu popupMenu;

    public TSSplitButton(String text) {
        super(text);
        // leave room for the arrow at the right
        setMargin(new Insets(2, 8, 2, 8 + ARROW_WIDTH));
    }

    public void setPopupMenu(JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        // A press on the arrow opens the menu and never presses the button, so no action runs
        if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getX() >= getWidth() - ARROW_WIDTH) {
            if (isEnabled() && popupMenu != null) {
                popupMenu.show(this, 0, getHeight());
            }
            return;
        }
        super.processMouseEvent(e);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int x = getWidth() - ARROW_WIDTH;
        int y = getHeight() / 2;
        g.setColor(Color.GRAY);
        g.drawLine(x, 4, x, getHeight() - 5);
        g.setColor(isEnabled() ? getForeground() : Color.GRAY);
        g.fillPolygon(new int[]{x + 4, x + 12, x + 8}, new int[]{y - 2, y - 2, y + 2}, 3);
    }
}
