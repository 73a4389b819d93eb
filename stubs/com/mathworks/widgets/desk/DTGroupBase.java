/*
 * Stand-in for the host's desktop group: the host can't be had here. A group has a name and a
 * title; the stand-in desktop shows its clients as tabs of one frame with that title.
 */
package com.mathworks.widgets.desk;

public class DTGroupBase {
    final String name;
    final String title;

    public DTGroupBase(String name, String title) {
        this.name = name;
        this.title = title;
    }
}
