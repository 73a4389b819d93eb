/*
 * Stand-in for the host's file browser location: the host can't be had here. It holds the
 * location string.
 */
package com.mathworks.matlab.api.explorer;

public class FileLocation {
    private final String location;

    public FileLocation(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return location;
    }
}
