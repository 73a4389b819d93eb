/*
 * Stand-in for the host's platform facts: the host can't be had here.
 */
package com.mathworks.util;

public class PlatformInfo {

    private PlatformInfo() {
    }

    public static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }
}
