/*
 * Stand-in for the host's desktop client: the host can't be had here. A Swing panel the client
 * extends; the stand-in desktop shows it as a tab of its group's frame.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.ToolstripTab;

public class DTClientBase extends MJPanel {
    DTGroupBase group;
    boolean multipleInstances = false;
    String title;
    Desktop desktop;

    public void setGroup(DTGroupBase group) {
        this.group = group;
    }

    /**
     * With false, the desktop shows the client already open instead of a second one of the same
     * class in the group.
     */
    public void setMultipleInstances(boolean multipleInstances) {
        this.multipleInstances = multipleInstances;
    }

    /**
     * The stand-in desktop has no undock control, so there is nothing to permit.
     */
    public void setPermitUserUndock(boolean permit) {
    }

    /**
     * The stand-in desktop does not reopen clients at the next start, so there is nothing to stop.
     */
    public void setDontReopen(boolean dontReopen) {
    }

    /**
     * The stand-in desktop has no toolstrip (useToolstrip() is false), so it shows no tabs.
     */
    public void setToolstripTabs(ToolstripTab[] tabs) {
    }

    public void setTitle(String title) {
        this.title = title;
        if (desktop != null) {
            desktop.titleChanged(this);
        }
    }
}
