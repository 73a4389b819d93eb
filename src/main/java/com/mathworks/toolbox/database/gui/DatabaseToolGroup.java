package com.mathworks.toolbox.database.gui;

import com.mathworks.widgets.desk.DTGroupBase;

/**
 * The desktop group that holds the clients of the Database Exploration window, one client per
 * connection.
 */
public class DatabaseToolGroup extends DTGroupBase
{
    public static final String DATABASETOOLGROUPNAME = "DatabaseToolGroup";

    private static DatabaseToolGroup instance = null;

    private DatabaseToolGroup()
    {
        super(DATABASETOOLGROUPNAME, DatabaseToolUtils.getResourceString("databaseToolGroup_title"));
    }

    /*
     * Made on first use; only called on the event dispatch thread.
     */
    public static DatabaseToolGroup getInstance()
    {
        if (instance == null) {
            instance = new DatabaseToolGroup();
        }
        return instance;
    }
}
