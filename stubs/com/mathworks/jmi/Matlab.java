/*
 * Stand-in for the host's interface to its engine: the host can't be had here. The stand-in host
 * (MatlabWorker) is always there.
 */
package com.mathworks.jmi;

public class Matlab {

    private Matlab() {
    }

    public static boolean isMatlabAvailable() {
        return true;
    }
}
