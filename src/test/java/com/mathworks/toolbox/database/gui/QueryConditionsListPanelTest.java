package com.mathworks.toolbox.database.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class QueryConditionsListPanelTest {

    private static DatabaseTable table(String name, String... columns) {
        DatabaseTable t = new DatabaseTable(name);
        for (String c : columns) {
            t.addColumn(c);
        }
        return t;
    }

    private static JComboBox<?> combo(QueryConditionPanel row, String name) {
        return (JComboBox<?>) ComponentFinder.find(row, "QueryConditionPanel." + name);
    }

    private static void click(java.awt.Container c, String name) {
        ((AbstractButton) ComponentFinder.find(c, name)).doClick();
    }

    // left side, operator, right side, join
    private static String describe(List<QueryCondition> conditions) {
        StringBuilder sb = new StringBuilder();
        for (QueryCondition c : conditions) {
            sb.append(c.getLeftColumn()).append(' ').append(c.getOperator()).append(' ')
                    .append(c.getRightSide()).append(c.isJoin() ? " (join)" : "").append("; ");
        }
        return sb.toString().trim();
    }

    @Test
    void applyEntersCompleteRowsAndPassesTheirConditions() {
        QueryConditionsListPanel panel = new QueryConditionsListPanel();
        List<List<QueryCondition>> received = new ArrayList<>();
        panel.addQueryConditionListener(received::add);
        panel.updateDisplay(new ArrayList<>(List.of(table("orders", "id", "cust"), table("customers", "id"))));
        click(panel, "QueryConditionsListPanel.add");
        click(panel, "QueryConditionsListPanel.add");
        List<QueryConditionPanel> rows = panel.getQueryConditionPanelList();
        assertEquals(3, rows.size());
        assertEquals(3, combo(rows.get(2), "leftColumn").getItemCount());

        // a typed value
        combo(rows.get(0), "leftColumn").setSelectedItem("orders.id");
        combo(rows.get(0), "operator").setSelectedItem(">");
        JTextField value = (JTextField) rows.get(0).getFourthItem();
        value.setText(" 5 ");
        // a join: comparing with a column shows the column combo box as fourth item
        combo(rows.get(1), "leftColumn").setSelectedItem("orders.cust");
        combo(rows.get(1), "rightSideType").setSelectedIndex(1);
        JComboBox<?> rightColumn = (JComboBox<?>) rows.get(1).getFourthItem();
        rightColumn.setSelectedItem("customers.id");
        // row 2 has no value: incomplete
        combo(rows.get(2), "leftColumn").setSelectedItem("customers.id");

        // Enter in a row's text field applies, as the client's import sends it (the focus manager
        // delivers key events only to showing fields, so headless the listeners get it directly)
        KeyEvent enter = new KeyEvent(value, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_ENTER, '\n');
        for (KeyListener l : value.getKeyListeners()) {
            l.keyPressed(enter);
        }
        assertEquals(1, received.size());
        assertEquals("orders.id > 5; orders.cust = customers.id (join);", describe(received.get(0)));
        assertTrue(rows.get(0).isConditionEntered());
        assertTrue(rows.get(1).isConditionEntered());
        assertFalse(rows.get(2).isConditionEntered());
        assertTrue(panel.isConditionEnteredOnTable("orders"));
        // the right side of a join counts too
        assertTrue(panel.isConditionEnteredOnTable("customers"));
        assertFalse(panel.isConditionEnteredOnTable("order"));

        // new tables keep what the rows chose
        panel.updateDisplay(new ArrayList<>(List.of(table("orders", "id", "cust"), table("customers", "id"),
                table("items", "sku"))));
        assertTrue(rows.get(1).isConditionEntered());
        assertEquals("customers.id", rightColumn.getSelectedItem());

        // a changed row is no longer entered until applied again
        combo(rows.get(1), "operator").setSelectedItem("<>");
        assertFalse(rows.get(1).isConditionEntered());
        assertFalse(panel.isConditionEnteredOnTable("customers"));

        // removing a row and pressing Apply
        click(rows.get(0), "QueryConditionPanel.remove");
        assertEquals(2, rows.size());
        click(panel, "QueryConditionsListPanel.apply");
        assertEquals("orders.cust <> customers.id (join);", describe(received.get(1)));
        assertTrue(panel.isConditionEnteredOnTable("customers"));

        // removing all leaves one empty row with no columns; applying it passes no condition
        panel.removeAllConditions();
        assertEquals(1, rows.size());
        assertFalse(panel.isConditionEnteredOnTable("orders"));
        assertEquals(0, combo(rows.get(0), "leftColumn").getItemCount());
        click(panel, "QueryConditionsListPanel.apply");
        assertEquals(List.of(), received.get(2));
    }
}
