package com.mathworks.toolbox.database.gui;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;

/**
 * The list of condition rows with the buttons to add a row and to apply the conditions. Applying
 * (the Apply button, or Enter in a row's text field) enters the complete rows and passes their
 * conditions to the QueryConditionListeners.
 */
public class QueryConditionsListPanel extends MJPanel {

    private ArrayList<QueryConditionPanel> queryConditionPanelList = new ArrayList<QueryConditionPanel>();
    private ArrayList<QueryConditionListener> listeners = new ArrayList<QueryConditionListener>();
    // The "table.column" names the rows offer
    private String[] columns = new String[0];
    private MJPanel rowsPanel;

    public QueryConditionsListPanel() {
        super(new BorderLayout());
        rowsPanel = new MJPanel();
        rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.Y_AXIS));
        MJScrollPane scrollPane = new MJScrollPane(rowsPanel);
        scrollPane.setPreferredSize(new Dimension(560, 70));
        add(scrollPane, BorderLayout.CENTER);

        MJButton addButton = new MJButton(DatabaseToolUtils.getResourceString("addCondition_button"));
        addButton.setName("QueryConditionsListPanel.add");
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                addCondition();
            }
        });
        MJButton applyButton = new MJButton(DatabaseToolUtils.getResourceString("applyConditions_button"));
        applyButton.setName("QueryConditionsListPanel.apply");
        applyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                applyConditions();
            }
        });
        MJPanel buttonPanel = new MJPanel(new MGridLayout(2, 1));
        buttonPanel.add(addButton);
        buttonPanel.add(applyButton);
        add(buttonPanel, BorderLayout.EAST);

        addCondition();
    }

    public void addQueryConditionListener(QueryConditionListener listener) {
        listeners.add(listener);
    }

    public ArrayList<QueryConditionPanel> getQueryConditionPanelList() {
        return queryConditionPanelList;
    }

    /**
     * Offers "table.column" for every column of the given tables in the rows.
     */
    public void updateDisplay(ArrayList<DatabaseTable> tables) {
        ArrayList<String> names = new ArrayList<String>();
        for (DatabaseTable table : tables) {
            for (String column : table.getColumns()) {
                names.add(table.getName() + "." + column);
            }
        }
        columns = names.toArray(new String[names.size()]);
        for (QueryConditionPanel row : queryConditionPanelList) {
            row.setColumns(columns);
        }
    }

    /**
     * @return true when an entered condition uses a column of the table, on either side of a join
     */
    public boolean isConditionEnteredOnTable(String tableName) {
        String prefix = tableName + ".";
        for (QueryConditionPanel row : queryConditionPanelList) {
            QueryCondition condition = row.getEnteredCondition();
            if (condition != null && (condition.getLeftColumn().startsWith(prefix)
                    || (condition.isJoin() && condition.getRightSide().startsWith(prefix)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every row and the offered columns, leaving one empty row.
     */
    public void removeAllConditions() {
        queryConditionPanelList.clear();
        rowsPanel.removeAll();
        columns = new String[0];
        addCondition();
    }

    private void addCondition() {
        final QueryConditionPanel row = new QueryConditionPanel(columns);
        row.getRemoveButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                queryConditionPanelList.remove(row);
                rowsPanel.remove(row);
                rowsPanel.revalidate();
                rowsPanel.repaint();
            }
        });
        // Enter in the value field applies the conditions
        row.getValueField().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    applyConditions();
                }
            }
        });
        queryConditionPanelList.add(row);
        rowsPanel.add(row);
        rowsPanel.revalidate();
        rowsPanel.repaint();
    }

    /*
     * Enters the complete rows and passes their conditions, possibly none, to the listeners.
     */
    private void applyConditions() {
        ArrayList<QueryCondition> conditions = new ArrayList<QueryCondition>();
        for (QueryConditionPanel row : queryConditionPanelList) {
            QueryCondition condition = row.enterCondition();
            if (condition != null) {
                conditions.add(condition);
            }
        }
        for (QueryConditionListener listener : listeners) {
            listener.conditionEntered(conditions);
        }
    }
}
