/*
 * Tests fetchTheData, which reads a query's result set into typed arrays, cell vectors and text,
 * and reports column metadata. Before each test an H2 in-memory table of twelve column types is
 * created with five rows. Row 1 fills every column; rows 2 to 5 set only i and the NOT NULL column
 * n, so they supply NULLs for every other type. After each test the connection is closed, which
 * ends the in-memory database, so each test starts from the same rows. Metadata is mostly read
 * from a second select of the same SQL.
 */
package com.mathworks.toolbox.database;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FetchTest {
    /**
     * Ordering by i keeps the expected arrays in row order.
     */
    static final String ALL = "SELECT * FROM t ORDER BY i";
    Connection c;

    @BeforeEach
    void open() throws Exception {
        c = Db.open("fetch",
                "CREATE TABLE t (i INT, s VARCHAR(10), ti TINYINT, si SMALLINT, bi BIGINT, d DOUBLE PRECISION,"
                        + " r REAL, n DECIMAL(10,2) NOT NULL, b BOOLEAN, dt DATE, ts TIMESTAMP, bin VARBINARY(4))",
                "INSERT INTO t VALUES (1, 'a', 7, 300, 5000000000, 1.5, 2.5, 3.25, TRUE, DATE '2024-01-31',"
                        + " TIMESTAMP '2024-01-31 12:34:56', X'0102')",
                "INSERT INTO t (i, n) VALUES (2, 0)",
                "INSERT INTO t (i, n) VALUES (3, 1), (4, 2), (5, 3)");
    }

    @AfterEach
    void close() throws Exception {
        c.close();
    }

    /**
     * rows is the row limit, with 0 for none; batch is the number of rows read per call.
     */
    private fetchTheData fetch(String sql, int rows, int batch) {
        return new fetchTheData(c, Db.select(c, sql), sql, rows, batch);
    }

    @Test
    void job7FetchesTypedColumns() throws Exception {
        // LIMIT 1 keeps only the fully filled row.
        String sql = ALL + " LIMIT 1";
        ResultSet rs = Db.select(c, sql);
        fetchTheData f = new fetchTheData(c, rs, sql, 0, 10);
        assertEquals(1, f.dataFetchNative(rs.getMetaData(), "null", "NaN"));
        assertArrayEquals(new int[] {1}, f.getIntDataList(1));
        assertArrayEquals(new String[] {"a"}, f.getStringDataList(2));
        assertArrayEquals(new byte[] {7}, f.getByteDataList(3));
        assertArrayEquals(new short[] {300}, f.getShortDataList(4));
        assertArrayEquals(new long[] {5000000000L}, f.getLongDataList(5));
        assertArrayEquals(new double[] {1.5}, f.getDoubleDataList(6));
        assertArrayEquals(new float[] {2.5f}, f.getFloatDataList(7));
        // The DECIMAL column is read as double.
        assertArrayEquals(new double[] {3.25}, f.getDoubleDataList(8));
        assertArrayEquals(new boolean[] {true}, f.getBooleanDataList(9));
        assertArrayEquals(new String[] {"2024-01-31"}, f.getDateTimeDataList(10));
        // TIMESTAMP text carries the fractional second, as in "12:34:56.0".
        assertArrayEquals(new String[] {"2024-01-31 12:34:56.0"}, f.getDateTimeDataList(11));
        // VARBINARY values come back as objects holding byte[].
        assertArrayEquals(new byte[] {1, 2}, (byte[]) f.getObjectDataList(12)[0]);
        assertEquals(1, f.rowsFetched());
    }

    @Test
    void nullsByType() throws Exception {
        String sql = "SELECT * FROM t WHERE i = 2";
        fetchTheData f = fetch(sql, 0, 10);
        // "NULL" fills text, date and object columns and "Inf" is parsed into infinity for double
        // and float; byte and short get -1, long Long.MAX_VALUE and boolean false, whatever the
        // given text.
        assertEquals(1, f.dataFetchNative(Db.select(c, sql).getMetaData(), "NULL", "Inf"));
        assertArrayEquals(new String[] {"NULL"}, f.getStringDataList(2));
        assertArrayEquals(new byte[] {-1}, f.getByteDataList(3));
        assertArrayEquals(new short[] {-1}, f.getShortDataList(4));
        assertArrayEquals(new long[] {Long.MAX_VALUE}, f.getLongDataList(5));
        assertArrayEquals(new double[] {Double.POSITIVE_INFINITY}, f.getDoubleDataList(6));
        assertArrayEquals(new float[] {Float.POSITIVE_INFINITY}, f.getFloatDataList(7));
        assertArrayEquals(new boolean[] {false}, f.getBooleanDataList(9));
        assertArrayEquals(new String[] {"NULL"}, f.getDateTimeDataList(10));
        assertArrayEquals(new Object[] {"NULL"}, f.getObjectDataList(12));

        // text that is no number makes NULL numerics 0 here and NaN in dataFetchFast
        f = fetch(sql, 0, 10);
        f.dataFetchNative(Db.select(c, sql).getMetaData(), "NULL", "none");
        assertArrayEquals(new double[] {0}, f.getDoubleDataList(6));
        f = fetch(sql, 0, 10);
        f.dataFetchFast(Db.select(c, sql).getMetaData(), "NULL", "none");
        assertTrue(Double.isNaN(f.getDoubleDataList(6)[0]));
    }

    @Test
    void batchesAndRowLimit() throws Exception {
        String sql = "SELECT i FROM t ORDER BY i";
        ResultSetMetaData md = Db.select(c, sql).getMetaData();

        // batches of 2 read every row once; the return value stays 1 once rows were read
        fetchTheData f = fetch(sql, 0, 2);
        // Five rows in batches of 2: calls give {1,2}, {3,4}, {5} and then an empty batch.
        int[][] batches = new int[4][];
        for (int k = 0; k < 4; k++) {
            assertEquals(1, f.dataFetchNative(md, "", "NaN"));
            batches[k] = f.getIntDataList(1);
        }
        assertArrayEquals(new int[][] {{1, 2}, {3, 4}, {5}, {}}, batches);
        assertEquals(0, f.lastBatchRowsFetched());
        assertEquals(5, f.getTotalRowsFetched());

        // a row limit within the batch caps each call; a larger one gives way to the batch
        f = fetch(sql, 3, 10);
        f.dataFetchNative(md, "", "NaN");
        assertArrayEquals(new int[] {1, 2, 3}, f.getIntDataList(1));
        f.updateRowLimit(1);
        f.dataFetchNative(md, "", "NaN");
        assertArrayEquals(new int[] {4}, f.getIntDataList(1));
        f = fetch(sql, 4, 3);
        f.dataFetchNative(md, "", "NaN");
        assertArrayEquals(new int[] {1, 2, 3}, f.getIntDataList(1));

        // nothing read at all gives 0, and so does a failure, which leaves a message
        assertEquals(0, fetch("SELECT i FROM t WHERE i > 9", 0, 2).dataFetchNative(md, "", "NaN"));
        // A closed result set fails on reading, so 0 is returned and the error text is kept.
        ResultSet closed = Db.select(c, sql);
        closed.close();
        f = new fetchTheData(c, closed, sql, 0, 2);
        assertEquals(0, f.dataFetchNative(md, "", "NaN"));
        assertNotNull(f.getErrorOrWarningMessage());

        // a driver error without a message leaves its name, in both batched fetches
        ResultSet silent = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ResultSet.class}, (proxy, method, args) -> { throw new SQLException(); });
        f = new fetchTheData(c, silent, sql, 0, 2);
        assertEquals(0, f.dataFetchNative(md, "", "NaN"));
        assertEquals(0, f.dataFetchFast(md, "", "NaN"));
        assertEquals("java.sql.SQLException", f.getErrorOrWarningMessage());
    }

    @Test
    void job8FetchesFast() throws Exception {
        String sql = "SELECT i, s, si, dt FROM t WHERE i <= 2 ORDER BY i";
        fetchTheData f = fetch(sql, 0, 10);
        // Numeric columns come back as double, with NaN for the NULL smallint; text and date NULLs
        // get "null".
        assertEquals(1, f.dataFetchFast(Db.select(c, sql).getMetaData(), "null", "NaN"));
        assertArrayEquals(new double[] {1, 2}, f.getDoubleDataList(1));
        assertArrayEquals(new String[] {"a", "null"}, f.getStringDataList(2));
        double[] si = f.getDoubleDataList(3);
        assertEquals(300, si[0]);
        assertTrue(Double.isNaN(si[1]));
        assertArrayEquals(new String[] {"2024-01-31", "null"}, f.getDateTimeDataList(4));
    }

    @Test
    void job9FetchesCellsAndReshapes() throws Exception {
        String sql = "SELECT i, s, d FROM t ORDER BY i";
        // Row limit 2 with no batch size; dataFetch returns one cell per value, 2 rows × 3 columns
        // = 6.
        fetchTheData f = new fetchTheData(c, Db.select(c, sql), sql, 2);
        Vector cells = f.dataFetch(Db.select(c, sql).getMetaData(), "null", "NaN");
        assertEquals(6, cells.size());
        // The text column becomes the fill value -1 and the NULL double NaN; VectorToNumber with
        // column index 2 keeps only column d.
        assertArrayEquals(new double[][] {{1, -1, 1.5}, {2, -1, Double.NaN}}, f.VectorToDouble(cells, 2, 3, -1));
        assertArrayEquals(new double[][] {{1.5}, {Double.NaN}}, f.VectorToNumber(cells, 2, 3, -1, 2));
        // Asked for three rows of column index 1 from two rows of cells, the test expects "a", the
        // NULL text "null", and the fill text "none" for the third.
        Vector text = f.VectortoStringVector(cells, 3, 3, 1, "none");
        assertEquals(3, text.size());
        assertEquals("a", text.get(0));
        assertEquals("null", text.get(1));
        assertEquals("none", text.get(2));
        // a driver error while reading keeps the rows read before it, counts them and says so
        c.createStatement().execute("SET LAZY_QUERY_EXECUTION TRUE");
        sql = "SELECT 6 / (2 - i) FROM t";
        f = new fetchTheData(c, Db.select(c, sql), sql, 0);
        assertEquals(1, f.dataFetch(Db.select(c, sql).getMetaData(), "null", "NaN").size());
        assertEquals(1, f.rowsFetched());
        assertTrue(f.getErrorOrWarningMessage().startsWith("Division by zero"), f.getErrorOrWarningMessage());
        // parseData turns a mix of numeric text and numbers into a double[] held as the first
        // element.
        Vector ids = new Vector();
        ids.add("4");
        ids.add(2);
        assertArrayEquals(new double[] {4, 2}, (double[]) f.parseData(ids).get(0));
    }

    @Test
    void job10MetaDataAndCursor() throws Exception {
        sqlExec s = new sqlExec(ALL, c);
        // A scrollable cursor is needed for the absolute and relative moves below.
        Statement st = s.getValidStatement(s.createScrollableCursor());
        fetchTheData f = new fetchTheData(c, s.getValidResultSet(s.executeTheSelectStatement(st)), ALL, 0, 10);
        // The metadata Vector is read through validResultSet and getValidResultSet.
        Vector mv = f.getTheMetaData();
        assertTrue(f.validResultSet(mv));
        ResultSetMetaData md = f.getValidResultSet(mv);
        assertEquals(12, f.maximumColumns(md));
        assertTrue(f.columNames(md).startsWith("'I','S','TI',"));
        assertEquals("S", f.columnName(2, md));
        assertEquals("T", f.tableName(2, md));
        assertEquals(java.sql.Types.VARCHAR, f.columnType(2, md));
        assertEquals("CHARACTER VARYING", f.columnTypeName(2, md));
        assertEquals(10, f.columnWidth(2, md));
        // DECIMAL(10,2) gives precision 10 and scale 2; n is NOT NULL and i nullable.
        assertEquals(10, f.precision(8, md));
        assertEquals(2, f.scale(8, md));
        assertEquals(ResultSetMetaData.columnNoNulls, f.nullable(8, md));
        assertEquals(ResultSetMetaData.columnNullable, f.nullable(1, md));
        assertFalse(f.currency(8, md));
        assertFalse(f.readOnly(1, md));
        // An out-of-range column gives -1000 instead of throwing.
        assertEquals(-1000, f.columnType(99, md));

        // absolute 3 leaves the cursor on row 2, so the next fetch starts at row 3; after row 5,
        // relative -2 moves back to row 3, so rows 4 and 5 follow.
        f.setCursorPos("absolute", 3);
        assertEquals(2, f.getCursorPos());
        f.dataFetchNative(md, "", "NaN");
        assertArrayEquals(new int[] {3, 4, 5}, f.getIntDataList(1));
        f.setCursorPos("relative", -2);
        assertEquals(3, f.getCursorPos());
        f.dataFetchNative(md, "", "NaN");
        assertArrayEquals(new int[] {4, 5}, f.getIntDataList(1));
        // The statement has no maximum row count set, so 0 is expected.
        assertEquals(0, f.maximumRowsReturned(st));
    }
}
