/*
 * Stand-in for the host's interface of the same name: the host can't be had here.
 */
package com.mathworks.util;

public interface ParameterRunnable<T> {
    void run(T arg);
}
