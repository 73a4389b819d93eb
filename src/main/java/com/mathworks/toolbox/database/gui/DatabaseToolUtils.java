package com.mathworks.toolbox.database.gui;

import java.util.ResourceBundle;

/**
 * Utilities shared by the Database Exploration window.
 */
public class DatabaseToolUtils {

    // The text of the window, from the properties bundle in the resources folder
    private static final ResourceBundle RESOURCES = ResourceBundle.getBundle(
            "com.mathworks.toolbox.database.resources.DatabaseTool");

    private DatabaseToolUtils() {
    }

    /**
     * @return the text stored under key in the window's resource bundle
     */
    public static String getResourceString(String key) {
        return RESOURCES.getString(key);
    }
}
