/*
 * Stand-in for the host's toolstrip look and feel: the host can't be had here.
 */
package com.mathworks.toolstrip.plaf;

public class TSLookAndFeel {

    private TSLookAndFeel() {
    }

    /**
     * The stand-in toolstrip is drawn by the current Swing look and feel, so there is nothing
     * to install.
     */
    public static void install() {
    }
}
