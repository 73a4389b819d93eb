/*
 * Stand-in for the host's Swing utilities: the host can't be had here.
 */
package com.mathworks.mwswing;

import com.mathworks.util.ParameterRunnable;

import java.awt.EventQueue;

public class MJUtilities {

    private MJUtilities() {
    }

    /**
     * Runs the runnable with the argument on the event dispatch thread: at once when called there,
     * otherwise later.
     */
    public static <T> void runOnEventDispatchThread(final ParameterRunnable<T> runnable, final T arg) {
        if (EventQueue.isDispatchThread()) {
            runnable.run(arg);
        } else {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    runnable.run(arg);
                }
            });
        }
    }
}
