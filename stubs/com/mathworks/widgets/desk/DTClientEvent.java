/*
 * Stand-in for the host's desktop client event: the host can't be had here. Its source is the
 * client.
 */
package com.mathworks.widgets.desk;

import java.awt.Component;
import java.util.EventObject;

public class DTClientEvent extends EventObject {
    public DTClientEvent(Component client) {
        super(client);
    }
}
