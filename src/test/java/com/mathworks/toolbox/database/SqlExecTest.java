/*
 * Tests sqlExec against an in-memory H2 database. Each statement comes from createTheSqlStatement
 * as a Vector that validStatement checks and getValidStatement unwraps, and is then run as an
 * update or a select. One test follows the success path, one checks the sentinels and messages
 * that failures give, and one checks the connection ping text.
 */
package com.mathworks.toolbox.database;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SqlExecTest {
    Connection c;

    @BeforeEach
    void open() throws Exception {
        c = Db.open("sql");
    }

    @AfterEach
    void close() throws Exception {
        c.close();
    }

    /**
     * Runs sql as an update and returns the driver's count: 0 for CREATE TABLE, 3 for a three-row
     * INSERT.
     */
    private int update(String sql) {
        sqlExec s = new sqlExec(sql, c);
        return s.executeTheSqlStatement(s.getValidStatement(s.createTheSqlStatement()));
    }

    @Test
    void job5RunsSqlWithRowLimit() throws Exception {
        assertEquals(0, update("CREATE TABLE t (x INT)"));
        assertEquals(3, update("INSERT INTO t VALUES (1), (2), (3)"));

        // The third argument is the row limit, so a query over three rows fetches only two.
        sqlExec s = new sqlExec("SELECT x FROM t ORDER BY x", c, 2);
        Vector sv = s.createTheSqlStatement();
        assertTrue(s.validStatement(sv));
        Statement st = s.getValidStatement(sv);
        assertEquals(2, s.maxRowsInFetch(st));
        Vector rv = s.executeTheSelectStatement(st);
        assertTrue(s.validResultSet(rv));
        ResultSet rs = s.getValidResultSet(rv);
        int rows = 0;
        while (rs.next()) rows++;
        assertEquals(2, rows);
        // Answers 1 while the statement is open and 0 after closeSqlStatement below, whatever the
        // name suggests.
        assertEquals(1, s.stmtIsClosed(st));
        assertEquals(0, s.getMoreData(st));
        // The two-argument forms set the value and return what the statement then reports.
        assertEquals(3, s.maxRowsInFetch(st, 3));
        assertEquals(5, s.queryTimeOut(st, 5));
        assertEquals(5, s.queryTimeOut(st));
        assertEquals("", s.queryErrorMessage(st));
        assertEquals("", s.errorCreatingStatement());

        assertNotNull(s.executeStatement(st));
        // The SQL run is the sqlExec's own text, not the statement's; an UPDATE gives null where a
        // SELECT gives a result.
        assertNull(new sqlExec("UPDATE t SET x = 0", c).executeStatement(st));
        assertEquals("Cursor closed", s.closeSqlStatement(st));
        assertEquals(0, s.stmtIsClosed(st));

        // The cursor comes in the same Vector shape, so validStatement and getValidStatement apply
        // to it too.
        Vector cv = s.createScrollableCursor();
        assertTrue(s.validStatement(cv));
        assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, s.getValidStatement(cv).getResultSetType());
    }

    @Test
    void failuresGiveSentinelAndMessages() throws Exception {
        sqlExec s = new sqlExec("DELETE FROM missing", c);
        Statement st = s.getValidStatement(s.createTheSqlStatement());
        // A failed update gives -5555 in place of a row count, and the message keeps H2's
        // upper-case table name.
        assertEquals(-5555, s.executeTheSqlStatement(st));
        assertTrue(s.statementErrorMessage().contains("MISSING"));

        sqlExec q = new sqlExec("SELECT * FROM missing", c);
        Vector rv = q.executeTheSelectStatement(st);
        assertFalse(q.validResultSet(rv));
        assertNull(q.getValidResultSet(rv));
        assertTrue(q.statementErrorMessage(st).contains("MISSING"));
        assertNull(new sqlExec("SELECT * FROM gone", c).executeStatement(st));

        st.close();
        // On a closed statement the timeout reads -1 and the error message is filled.
        assertEquals(-1, q.queryTimeOut(st));
        assertFalse(q.queryErrorMessage(st).isEmpty());

        c.close();
        // Once the connection is closed, creating a statement fails. The Vector still carries a
        // non-null third element, and the error text is wrapped between "Error : " and the
        // connection note.
        assertFalse(q.validStatement(q.createTheSqlStatement()));
        Vector cv = q.createScrollableCursor();
        assertFalse(q.validStatement(cv));
        assertNotNull(cv.elementAt(2));
        assertTrue(q.errorCreatingStatement().startsWith("Error : "));
        assertTrue(q.errorCreatingStatement().endsWith(", Problem with database connection."));
    }

    @Test
    void job6PingsConnection() {
        // The ping is a comma-separated list of quoted "label : value" pairs, with labels padded
        // to one width.
        String ping = new sqlExec(c).connectionPing(c);
        assertTrue(ping.startsWith("'Database Product Name     : H2',"), ping);
        assertTrue(ping.contains("'Database URL              : jdbc:h2:mem:sql',"), ping);
        assertTrue(ping.endsWith("'Auto Commit Transactions  : True'"), ping);
        assertEquals("'Cannot Ping the Database Connection'", new sqlExec(c).connectionPing(null));
    }
}
