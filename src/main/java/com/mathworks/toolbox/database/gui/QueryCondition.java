package com.mathworks.toolbox.database.gui;

/**
 * One condition of the query: a left column ("table.column"), an operator and a right-hand side
 * that is either another column, which joins the two tables, or the SQL operand the user typed.
 */
public class QueryCondition {
    private String leftColumn;
    private String operator;
    private String rightSide;
    private boolean join;

    public QueryCondition(String leftColumn, String operator, String rightSide, boolean join) {
        this.leftColumn = leftColumn;
        this.operator = operator;
        this.rightSide = rightSide;
        this.join = join;
    }

    public String getLeftColumn() {
        return leftColumn;
    }

    public String getOperator() {
        return operator;
    }

    public String getRightSide() {
        return rightSide;
    }

    /**
     * @return true when the right-hand side is a column, false when it was typed
     */
    public boolean isJoin() {
        return join;
    }
}
