package com.mathworks.toolbox.database.gui;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * Told when the user applies the conditions of the conditions panel.
 */
public interface QueryConditionListener extends EventListener {
    void conditionEntered(ArrayList<QueryCondition> conditions);
}
