package com.mathworks.toolbox.database.gui;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One condition row of the conditions panel: the left column, the operator, whether to compare
 * with a typed value or with a column, and as fourth item the text field for the value or the
 * combo box of columns for a join.
 */
public class QueryConditionPanel extends MJPanel {

    private static final String[] OPERATORS = {"=", "<>", "<", "<=", ">", ">=", "LIKE", "NOT LIKE"};
    // Index of the column choice in rightSideType
    private static final int COLUMN_RIGHT_SIDE = 1;

    private MJComboBox leftColumn;
    private MJComboBox operator;
    private MJComboBox rightSideType;
    private MJTextField valueField;
    private MJComboBox rightColumn;
    private MJButton removeButton;
    // The condition as last applied; null when the row is not applied or was changed since
    private QueryCondition enteredCondition = null;
    // Set while the column lists are refilled, so that refilling is not taken for a change
    private boolean settingColumns = false;

    public QueryConditionPanel(String[] columns) {
        super(new FlowLayout(FlowLayout.LEADING, 4, 2));
        leftColumn = new MJComboBox();
        leftColumn.setName("QueryConditionPanel.leftColumn");
        operator = new MJComboBox(OPERATORS);
        operator.setName("QueryConditionPanel.operator");
        rightSideType = new MJComboBox(new String[]{
                DatabaseToolUtils.getResourceString("conditionValue_item"),
                DatabaseToolUtils.getResourceString("conditionColumn_item")});
        rightSideType.setName("QueryConditionPanel.rightSideType");
        valueField = new MJTextField();
        valueField.setName("QueryConditionPanel.value");
        valueField.setColumns(12);
        rightColumn = new MJComboBox();
        rightColumn.setName("QueryConditionPanel.rightColumn");
        removeButton = new MJButton(DatabaseToolUtils.getResourceString("removeCondition_button"));
        removeButton.setName("QueryConditionPanel.remove");
        setColumns(columns);

        // Any change leaves the row to be applied again
        ActionListener changed = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                if (!settingColumns) {
                    enteredCondition = null;
                }
            }
        };
        leftColumn.addActionListener(changed);
        operator.addActionListener(changed);
        rightColumn.addActionListener(changed);
        valueField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                enteredCondition = null;
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                enteredCondition = null;
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        // Comparing with a column shows the column combo box in place of the text field
        rightSideType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                enteredCondition = null;
                remove(3);
                add(getFourthItem(), 3);
                revalidate();
                repaint();
            }
        });

        add(leftColumn);
        add(operator);
        add(rightSideType);
        add(valueField);
        add(removeButton);
    }

    /**
     * @return true when the row was applied and has not been changed since
     */
    public boolean isConditionEntered() {
        return enteredCondition != null;
    }

    /**
     * @return the text field of the typed value, or the combo box of columns for a join
     */
    public JComponent getFourthItem() {
        if (rightSideType.getSelectedIndex() == COLUMN_RIGHT_SIDE) {
            return rightColumn;
        }
        return valueField;
    }

    /*
     * Applies the row: it is entered when it is complete (a left column and a typed value or a
     * right column). Returns the condition, or null for an incomplete row.
     */
    QueryCondition enterCondition() {
        enteredCondition = null;
        Object left = leftColumn.getSelectedItem();
        if (left != null) {
            if (getFourthItem() == rightColumn) {
                if (rightColumn.getSelectedItem() != null) {
                    enteredCondition = new QueryCondition((String) left, (String) operator.getSelectedItem(),
                            (String) rightColumn.getSelectedItem(), true);
                }
            } else if (valueField.getText().trim().length() > 0) {
                enteredCondition = new QueryCondition((String) left, (String) operator.getSelectedItem(),
                        valueField.getText().trim(), false);
            }
        }
        return enteredCondition;
    }

    /*
     * @return the condition as last applied, or null
     */
    QueryCondition getEnteredCondition() {
        return enteredCondition;
    }

    /*
     * Offers these "table.column" names in both column lists, keeping the chosen ones that remain.
     */
    void setColumns(String[] columns) {
        settingColumns = true;
        Object left = leftColumn.getSelectedItem();
        Object right = rightColumn.getSelectedItem();
        leftColumn.removeAllItems();
        rightColumn.removeAllItems();
        for (String column : columns) {
            leftColumn.addItem(column);
            rightColumn.addItem(column);
        }
        if (left != null) {
            leftColumn.setSelectedItem(left);
        }
        if (right != null) {
            rightColumn.setSelectedItem(right);
        }
        settingColumns = false;
        // the combo boxes take the width of the new names
        revalidate();
    }

    MJTextField getValueField() {
        return valueField;
    }

    MJButton getRemoveButton() {
        return removeButton;
    }
}
