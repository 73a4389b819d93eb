/*
 * Stand-in for the host's class loader bridge, which finds classes on the host's dynamic class
 * path too: the host can't be had here, so it looks on this class path.
 */
package com.mathworks.util;

public class ClassLoaderBridge {

    private ClassLoaderBridge() {
    }

    public static Class<?> findClass(String className) throws ClassNotFoundException {
        return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
    }
}
