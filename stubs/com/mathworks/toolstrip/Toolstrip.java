/*
 * Stand-in for the host's toolstrip interface: the host can't be had here. Only the attribute
 * names the code sets are given.
 */
package com.mathworks.toolstrip;

public interface Toolstrip {
    // Whether clicking the current tab folds the strip away
    String COLLAPSABLE = "collapsable";
    // Whether the row of tab titles is hidden
    String NO_TABS = "noTabs";
}
