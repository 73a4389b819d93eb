package com.mathworks.toolbox.database.gui;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Writes the SELECT statement of the Database Exploration window from the tables selected in the
 * browser, their selected columns and the conditions of the conditions panel. The statement is
 * plain SQL text: the preview runs it, the editor shows it and scripts carry it.
 */
public class QueryBuilder {
    private String productName;
    private ArrayList<DatabaseTable> selection = new ArrayList<DatabaseTable>();
    private ArrayList<DatabaseTable> selectedColumns = new ArrayList<DatabaseTable>();
    private ArrayList<QueryCondition> criteria = new ArrayList<QueryCondition>();
    private String selectQuery;

    /**
     * Records the product name of the connected database; the SQL written here is the same for
     * every product.
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Sets the selected tables, named catalog.schema.table with the parts that exist. They make
     * the FROM list.
     */
    public void setSelection(ArrayList<DatabaseTable> selection) {
        this.selection = selection;
    }

    /**
     * Sets the tables with their selected columns. They make the SELECT list.
     */
    public void setSelectedColumns(ArrayList<DatabaseTable> selectedColumns) {
        this.selectedColumns = selectedColumns;
    }

    public void setCriteria(ArrayList<QueryCondition> criteria) {
        this.criteria = criteria;
    }

    public void clearCriteria() {
        // A new list, so that a list handed in by setCriteria is left as it was
        criteria = new ArrayList<QueryCondition>();
    }

    /**
     * @return true when one table is selected, or when the join conditions connect every selected
     * table to the others
     */
    public boolean doesJoinExist() {
        if (selection.size() <= 1) {
            return true;
        }
        ArrayList<String> tables = new ArrayList<String>();
        for (DatabaseTable table : selection) {
            tables.add(shortName(table.getName()));
        }

        // Grow the set of tables joined to the first one until no join condition adds another
        HashSet<String> joined = new HashSet<String>();
        joined.add(tables.get(0));
        boolean grown = true;
        while (grown) {
            grown = false;
            for (QueryCondition condition : criteria) {
                if (!condition.isJoin()) {
                    continue;
                }
                String left = tableOf(condition.getLeftColumn());
                String right = tableOf(condition.getRightSide());
                if (tables.contains(left) && tables.contains(right)
                        && joined.contains(left) != joined.contains(right)) {
                    joined.add(left);
                    joined.add(right);
                    grown = true;
                }
            }
        }
        return joined.containsAll(tables);
    }

    /**
     * Writes SELECT columns FROM tables [WHERE condition AND condition ...], keeps it and
     * returns it. The keywords are upper case: the row count query is cut from it at "FROM".
     */
    public String createSelectQuery() {
        // With several tables a column is named by its table too
        boolean qualify = selection.size() > 1;
        StringBuilder columns = new StringBuilder();
        for (DatabaseTable table : selectedColumns) {
            String prefix = qualify ? shortName(table.getName()) + "." : "";
            for (String name : table.getColumns()) {
                if (columns.length() > 0) {
                    columns.append(", ");
                }
                columns.append(prefix).append(name);
            }
        }

        StringBuilder tables = new StringBuilder();
        for (DatabaseTable table : selection) {
            if (tables.length() > 0) {
                tables.append(", ");
            }
            tables.append(table.getName());
        }

        StringBuilder query = new StringBuilder("SELECT ").append(columns).append(" FROM ").append(tables);
        // The right-hand side is a column or the SQL operand the user typed, written as it is
        for (int i = 0; i < criteria.size(); i++) {
            QueryCondition condition = criteria.get(i);
            query.append(i == 0 ? " WHERE " : " AND ").append(condition.getLeftColumn())
                    .append(" ").append(condition.getOperator())
                    .append(" ").append(condition.getRightSide());
        }
        selectQuery = query.toString();
        return selectQuery;
    }

    /**
     * @return the query last made by createSelectQuery, null before the first
     */
    public String getSelectQuery() {
        return selectQuery;
    }

    // The table name without catalog and schema: the part after the last dot
    private static String shortName(String tableName) {
        return tableName.substring(tableName.lastIndexOf(".") + 1);
    }

    // The table of a "table.column" name
    private static String tableOf(String column) {
        return column.substring(0, column.indexOf("."));
    }
}
