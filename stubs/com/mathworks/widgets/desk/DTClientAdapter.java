/*
 * Stand-in for the host's desktop client listener adapter: the host can't be had here.
 */
package com.mathworks.widgets.desk;

public class DTClientAdapter {
    /**
     * Called when the client's tab or its frame is closed.
     */
    public void clientClosed(DTClientEvent event) {
    }
}
