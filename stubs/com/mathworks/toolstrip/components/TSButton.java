/*
 * Stand-in for the host's toolstrip button: the host can't be had here, so a Swing button does
 * the work.
 */
package com.mathworks.toolstrip.components;

import javax.swing.Icon;
import javax.swing.JButton;

public class TSButton extends JButton {
    public TSButton(String text) {
        super(text);
    }

    public TSButton(Icon icon) {
        super(icon);
    }
}
