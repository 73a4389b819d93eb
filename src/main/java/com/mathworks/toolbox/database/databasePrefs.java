package com.mathworks.toolbox.database;

import java.util.prefs.Preferences;

/**
 * The toolbox preferences. The values live in java.util.prefs under this package's node, where
 * the host sets them; a value that was never set reads as its default.
 */
public class databasePrefs {
    Preferences prefs = Preferences.userNodeForPackage(databasePrefs.class);

    public databasePrefs() {}

    // number of rows the driver fetches at a time, handed to it as defaultRowPrefetch
    public String getDefaultRowPreFetch() {
        return prefs.get("DefaultRowPreFetch", "10000");
    }

    // number of rows shown in the data preview
    public Integer getNumberRowsPreviewed() {
        return prefs.getInt("NumberRowsPreviewed", 100);
    }

    // number of rows imported into the host in one batch
    public Integer getImportBatchSize() {
        return prefs.getInt("ImportBatchSize", 1000);
    }

    // text that stands for NULL in character columns
    public String getNullStringRead() {
        return prefs.get("NullStringRead", "null");
    }

    // text that stands for NULL in numeric columns
    public String getNullNumberRead() {
        return prefs.get("NullNumberRead", "NaN");
    }
}
