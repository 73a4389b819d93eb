/*
 * Stand-in for the host's file browser navigation listener: the host can't be had here.
 */
package com.mathworks.mlwidgets.explorer.model.navigation;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.SearchCriteria;

public interface NavigationListener {
    void navigationChange(FileLocation oldLocation, FileLocation newLocation);

    void searchStarted(SearchCriteria searchCriteria);

    void searchEnded();
}
