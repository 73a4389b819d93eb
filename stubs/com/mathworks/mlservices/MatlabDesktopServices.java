/*
 * Stand-in for the host's desktop services: the host can't be had here. It hands out one
 * stand-in desktop.
 */
package com.mathworks.mlservices;

import com.mathworks.widgets.desk.Desktop;

public class MatlabDesktopServices {
    private static Desktop desktop;

    private MatlabDesktopServices() {
    }

    public static synchronized Desktop getDesktop() {
        if (desktop == null) {
            desktop = new Desktop();
        }
        return desktop;
    }
}
