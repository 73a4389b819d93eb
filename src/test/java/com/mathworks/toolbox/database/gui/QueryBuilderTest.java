/*
 * Checks the SQL that QueryBuilder writes, and runs it on an in-memory H2 database to prove it
 * works. It covers column lists, qualified table names, WHERE clauses built from typed and join
 * conditions, and when doesJoinExist reports that the selected tables are linked. builder() sets
 * the product name and the chosen tables, and setSelectedColumns and setCriteria then decide what
 * createSelectQuery produces. rows() runs a query and sorts its output, so the tests do not depend
 * on the order the database returns rows in.
 */
package com.mathworks.toolbox.database.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QueryBuilderTest {
    // Names as the browser gives them: catalog and schema may come quoted
    static final String CUSTOMERS = "\"QB\".\"PUBLIC\".CUSTOMERS";
    /**
     * ORDERS names only its schema and ITEMS names catalog and schema without quotes. All three
     * forms resolve in the database qb, whose default schema is PUBLIC.
     */
    static final String ORDERS = "PUBLIC.ORDERS";
    static final String ITEMS = "QB.PUBLIC.ITEMS";

    /**
     * A named in-memory H2 database lasts only while a connection to it is open, so this one
     * connection is kept until close().
     */
    static Connection conn;

    @BeforeAll
    static void createTables() throws Exception {
        conn = DriverManager.getConnection("jdbc:h2:mem:qb");
        try (Statement st = conn.createStatement()) {
            st.execute("CREATE TABLE CUSTOMERS(ID INT, NAME VARCHAR(20), AGE INT)");
            st.execute("INSERT INTO CUSTOMERS VALUES (1, 'Smith', 42), (2, 'Jones', 30), (3, 'Smith', 25)");
            st.execute("CREATE TABLE ORDERS(ID INT, CUSTOMER_ID INT, ITEM VARCHAR(20))");
            st.execute("INSERT INTO ORDERS VALUES (10, 1, 'pen'), (11, 2, 'ink'), (12, 1, 'ink')");
            st.execute("CREATE TABLE ITEMS(NAME VARCHAR(20), PRICE INT)");
            st.execute("INSERT INTO ITEMS VALUES ('pen', 3), ('ink', 5)");
        }
    }

    @AfterAll
    static void close() throws Exception {
        conn.close();
    }

    static DatabaseTable table(String name, String... columns) {
        DatabaseTable table = new DatabaseTable(name);
        for (String column : columns) {
            table.addColumn(column);
        }
        return table;
    }

    /**
     * Returns an ArrayList, the list type that the builder's setters are given in these tests.
     */
    static <T> ArrayList<T> list(T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }

    static QueryCondition join(String left, String right) {
        return new QueryCondition(left, "=", right, true);
    }

    /**
     * The selection holds tables without columns, as the browser gives them before any column is
     * picked.
     */
    static QueryBuilder builder(String... tables) {
        QueryBuilder builder = new QueryBuilder();
        builder.setProductName("H2");
        ArrayList<DatabaseTable> selection = new ArrayList<DatabaseTable>();
        for (String name : tables) {
            selection.add(table(name));
        }
        builder.setSelection(selection);
        return builder;
    }

    // Runs the query and gives each row as its values joined by "|", sorted
    static List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<String>();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= n; i++) {
                    // A SQL NULL is written as null.
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        // Sorting in natural order removes any dependence on the database's row order.
        rows.sort(null);
        return rows;
    }

    @Test
    void oneTableWithSomeAndWithAllColumns() throws Exception {
        QueryBuilder builder = builder(CUSTOMERS);
        // No query exists until createSelectQuery has been called.
        assertNull(builder.getSelectQuery());

        builder.setSelectedColumns(list(table(CUSTOMERS, "NAME", "AGE")));
        // With a single table the columns are written without a table prefix.
        String query = builder.createSelectQuery();
        assertEquals("SELECT NAME, AGE FROM \"QB\".\"PUBLIC\".CUSTOMERS", query);
        assertEquals(List.of("Jones|30", "Smith|25", "Smith|42"), rows(query));

        // "(All)" in the browser selects every column of the table
        builder.setSelectedColumns(list(table(CUSTOMERS, "ID", "NAME", "AGE")));
        assertEquals("SELECT ID, NAME, AGE FROM \"QB\".\"PUBLIC\".CUSTOMERS", builder.createSelectQuery());
        assertEquals(List.of("1|Smith|42", "2|Jones|30", "3|Smith|25"), rows(builder.getSelectQuery()));
    }

    @Test
    void twoTablesJoinedByACondition() throws Exception {
        QueryBuilder builder = builder(CUSTOMERS, ORDERS);
        builder.setSelectedColumns(list(table(CUSTOMERS, "NAME"), table(ORDERS, "ID", "ITEM")));
        builder.setCriteria(list(join("CUSTOMERS.ID", "ORDERS.CUSTOMER_ID")));
        String query = builder.createSelectQuery();
        // With two tables each column is prefixed by its bare table name, and the FROM clause
        // lists the full names separated by commas.
        assertEquals("SELECT CUSTOMERS.NAME, ORDERS.ID, ORDERS.ITEM FROM \"QB\".\"PUBLIC\".CUSTOMERS, PUBLIC.ORDERS"
                + " WHERE CUSTOMERS.ID = ORDERS.CUSTOMER_ID", query);
        assertEquals(List.of("Jones|11|ink", "Smith|10|pen", "Smith|12|ink"), rows(query));
        // The preview counts the rows with the query cut at "FROM"
        assertEquals(List.of("3"), rows("SELECT COUNT(1) " + query.substring(query.indexOf("FROM"))));
    }

    @Test
    void typedConditionsGoIntoTheWhereClauseAsTyped() throws Exception {
        QueryBuilder builder = builder(CUSTOMERS);
        builder.setSelectedColumns(list(table(CUSTOMERS, "ID")));
        builder.setCriteria(list(new QueryCondition("CUSTOMERS.NAME", "=", "'Smith'", false),
                new QueryCondition("CUSTOMERS.AGE", ">", "30", false)));
        String query = builder.createSelectQuery();
        // Typed right sides are written verbatim, and conditions are joined with AND. Smith aged
        // 42 passes both, Jones fails on name and Smith aged 25 fails on age, so only ID 1
        // remains.
        assertEquals("SELECT ID FROM \"QB\".\"PUBLIC\".CUSTOMERS WHERE CUSTOMERS.NAME = 'Smith'"
                + " AND CUSTOMERS.AGE > 30", query);
        assertEquals(List.of("1"), rows(query));
        // getSelectQuery hands back the very string the last createSelectQuery built.
        assertSame(query, builder.getSelectQuery());

        builder.clearCriteria();
        // Without criteria the query has no WHERE clause, so all three IDs come back.
        assertEquals(List.of("1", "2", "3"), rows(builder.createSelectQuery()));
    }

    @Test
    void joinExistsOnlyWhenJoinConditionsConnectEverySelectedTable() throws Exception {
        // A single table needs no link, so it always counts as joined.
        assertTrue(builder(CUSTOMERS).doesJoinExist());

        QueryBuilder two = builder(CUSTOMERS, ORDERS);
        assertFalse(two.doesJoinExist());
        // A typed condition or a join to a table not selected joins nothing
        two.setCriteria(list(new QueryCondition("CUSTOMERS.NAME", "=", "'Smith'", false),
                join("ORDERS.ITEM", "ITEMS.NAME")));
        assertFalse(two.doesJoinExist());
        two.setCriteria(list(join("ORDERS.CUSTOMER_ID", "CUSTOMERS.ID")));
        assertTrue(two.doesJoinExist());

        // A chain of three, listed so that the last table is reached through the second
        QueryBuilder three = builder(CUSTOMERS, ORDERS, ITEMS);
        three.setCriteria(list(join("ORDERS.ITEM", "ITEMS.NAME")));
        // Only ORDERS and ITEMS are linked, which leaves CUSTOMERS on its own.
        assertFalse(three.doesJoinExist());
        three.setCriteria(list(join("ORDERS.ITEM", "ITEMS.NAME"), join("CUSTOMERS.ID", "ORDERS.CUSTOMER_ID")));
        // The ORDERS to ITEMS link is listed before CUSTOMERS reaches ORDERS, and the chain still
        // counts as joined.
        assertTrue(three.doesJoinExist());
        three.setSelectedColumns(list(table(CUSTOMERS, "NAME"), table(ITEMS, "PRICE")));
        // Customer 1 (Smith) has a pen and ink, priced 3 and 5, and customer 2 (Jones) has ink,
        // priced 5. Sorted, that gives Jones|5, Smith|3, Smith|5.
        assertEquals(List.of("Jones|5", "Smith|3", "Smith|5"), rows(three.createSelectQuery()));
    }
}
