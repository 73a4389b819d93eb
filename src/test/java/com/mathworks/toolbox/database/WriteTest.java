package com.mathworks.toolbox.database;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WriteTest {
    static final int[] NUM_PROBE = {Types.DOUBLE, Types.INTEGER, Types.DATE, Types.TIME, Types.TIMESTAMP};
    static final int[] CELL_PROBE = {Types.VARCHAR, Types.DOUBLE, Types.INTEGER, Types.DATE, Types.TIME, Types.TIMESTAMP};
    static final String DRIVER = "org.h2.jdbc.JdbcConnection";
    Connection c;
    writeTheData w = new writeTheData();

    @BeforeEach
    void open() throws Exception {
        c = Db.open("write",
                "CREATE TABLE n (a DOUBLE PRECISION, b INTEGER NOT NULL, d DATE, t TIME, ts TIMESTAMP)",
                "CREATE TABLE m (s VARCHAR(10), x DOUBLE PRECISION, i INTEGER NOT NULL, d DATE, t TIME, ts TIMESTAMP)");
    }

    @AfterEach
    void close() throws Exception {
        c.close();
    }

    private String rows(String table) throws Exception {
        ResultSet rs = Db.select(c, "SELECT * FROM " + table);
        StringBuilder b = new StringBuilder();
        while (rs.next()) {
            for (int k = 1; k <= rs.getMetaData().getColumnCount(); k++) {
                b.append(rs.getString(k)).append(k < rs.getMetaData().getColumnCount() ? "," : ";");
            }
        }
        return b.toString();
    }

    private double[] cells(Object[][] data) throws Exception {
        PreparedStatement ps = c.prepareStatement("INSERT INTO m VALUES (?, ?, ?, ?, ?, ?)");
        return w.cellWrite(ps, 6, data.length, CELL_PROBE, new Object[] {null, "double", null, null, null, null}, data, DRIVER);
    }

    @Test
    void job11WritesNumbersAndDates() throws Exception {
        // date numbers count days from 719529 = 1970-01-01 and are written as the same date and
        // time in any JVM zone, here one east and one west of UTC
        TimeZone zone = TimeZone.getDefault();
        try {
            for (String id : new String[] {"Asia/Tokyo", "America/New_York"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                // H2 keeps the zone it first saw unless the session is told
                PreparedStatement ps = c.prepareStatement("SET TIME ZONE ?");
                ps.setString(1, id);
                ps.execute();
                c.createStatement().execute("DELETE FROM n");
                ps = c.prepareStatement("INSERT INTO n VALUES (?, ?, ?, ?, ?)");
                double[][] data = {{1.5, 2, 719529, 739282.5, 739282 + 45250 / 86400.0}, {Double.NaN, 3, Double.NaN, Double.NaN, Double.NaN}};
                assertArrayEquals(new double[] {0, 0, 0}, w.doubleWrite(ps, 5, 2, NUM_PROBE, data, DRIVER));
                assertEquals("1.5,2,1970-01-01,12:00:00,2024-01-31 12:34:10;null,3,null,null,null;", rows("n"), id);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void doubleWriteErrorLocations() throws Exception {
        PreparedStatement ps = c.prepareStatement("INSERT INTO n (a, b, d) VALUES (?, ?, ?)");
        // a row that can't be bound: the location names the cell being set
        double[] loc = w.doubleWrite(ps, 3, 2, NUM_PROBE, new double[][] {{1, 2, 719529}, {1}}, DRIVER);
        assertArrayEquals(new double[] {2, 2, -1}, loc);
        assertNotNull(w.returnException());

        // a batch that fails to execute is tied to no row
        ps = c.prepareStatement("INSERT INTO n (a, b, d) VALUES (?, ?, ?)");
        loc = w.doubleWrite(ps, 3, 1, NUM_PROBE, new double[][] {{1, Double.NaN, 719529}}, DRIVER);
        assertArrayEquals(new double[] {0, 0, -1}, loc);
        assertTrue(w.returnException().contains("B"));
        assertEquals("", rows("n"));
    }

    @Test
    void job12WritesMixedCells() throws Exception {
        Object[][] data = {
            {"a", 1.5, 7, "2024-01-31", "12:34:56", "2024-01-31 12:34:56"},
            {null, null, 8, null, null, null}};
        assertArrayEquals(new double[] {0, 0, 0}, cells(data));
        assertEquals("a,1.5,7,2024-01-31,12:34:56,2024-01-31 12:34:56;null,null,8,null,null,null;", rows("m"));
    }

    @Test
    void cellWriteErrorLocations() throws Exception {
        // text that is no date stops at its cell with status 0 and nothing is written
        double[] loc = cells(new Object[][] {{"a", 1.0, 1, "2024-01-31", null, null}, {"b", 2.0, 2, "31.01.2024", null, null}});
        assertArrayEquals(new double[] {2, 4, 0}, loc);

        // a value the driver can't convert names its cell with status -1
        loc = cells(new Object[][] {{"a", 1.0, "abc", null, null, null}});
        assertArrayEquals(new double[] {1, 3, -1}, loc);

        // a batch that fails to execute is tied to no row
        loc = cells(new Object[][] {{"a", 1.0, null, null, null, null}});
        assertArrayEquals(new double[] {0, 0, -1}, loc);
        assertTrue(w.returnException().contains("I"));
        assertEquals("", rows("m"));
    }
}
