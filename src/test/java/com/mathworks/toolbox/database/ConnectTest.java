/*
 * Tests three ways databaseConnect reaches a database, and then its connection settings and
 * transaction calls. The three ways are a driver class plus URL, a DataSource class named in
 * Properties, and a data source name looked up in a properties file named by the "datasources"
 * system property. Each test either calls dbConnect, which gives a boolean and leaves text for
 * getConnectionErrorMessage, or makeDatabaseConnection, whose Vector is read back through
 * validConnectionMade, getValidConnection and getConnectionMessage. H2 in-memory databases stand
 * behind every successful connection. JVM-wide state that a test changes (DriverManager's login
 * timeout, its registered drivers, the datasources property) is restored in a finally block.
 */
package com.mathworks.toolbox.database;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ConnectTest {
    /**
     * Expected message for an unknown driver or DataSource class, read from the same bundle key,
     * so the assertions follow the bundle text instead of repeating it.
     */
    static final String DRIVER_NOT_FOUND = ResourceBundle.getBundle("database/database").getString("driverNotFound");

    /** An H2 driver under the URL prefix jdbc:test:, which DriverManager doesn't know. */
    public static class TestDriver extends org.h2.Driver {
        /**
         * Per the Driver contract, a URL this driver does not accept gets null, so DriverManager
         * can try others; an accepted one is rewritten, e.g. jdbc:test:job1b to jdbc:h2:mem:job1b,
         * the URL the job1 test reads back.
         */
        public Connection connect(String url, Properties info) throws SQLException {
            return acceptsURL(url) ? super.connect(url.replace("jdbc:test:", "jdbc:h2:mem:"), info) : null;
        }

        /**
         * Only the jdbc:test: prefix matches, so DriverManager.getDriver("jdbc:test:x") finds a
         * driver only while one has been registered for it.
         */
        public boolean acceptsURL(String url) {
            return url.startsWith("jdbc:test:");
        }
    }

    /**
     * A DataSource with the setters the DataSource path looks up; it hands on H2 connections to
     * URL + database name (the URL is empty unless set, as when the tool window connects).
     */
    public static class TestDataSource implements DataSource {
        /**
         * The most recently constructed instance, so a test can inspect the setters called on an
         * instance made from the class name.
         */
        static TestDataSource last;
        /**
         * url and password start as "" so a setter left uncalled still gives a usable
         * concatenation and password.
         */
        String server, url = "", driverType, database, user, password = "";
        int port, loginTimeout;
        boolean integrated;

        public TestDataSource() { last = this; }
        public void setServerName(String s) { server = s; }
        public void setURL(String s) { url = s; }
        public void setDriverType(String s) { driverType = s; }
        public void setDatabaseName(String s) { database = s; }
        public void setUser(String s) { user = s; }
        public void setPassword(String s) { password = s; }
        public void setPortNumber(int p) { port = p; }
        public void setIntegratedSecurity(boolean b) { integrated = b; }
        public Connection getConnection() throws SQLException { return getConnection(user, password); }
        public Connection getConnection(String u, String p) throws SQLException {
            // The connection URL is url + database name, e.g. "jdbc:h2:mem:" + "job2" gives
            // "jdbc:h2:mem:job2".
            return DriverManager.getConnection(url + database, u, p);
        }
        public void setLoginTimeout(int s) { loginTimeout = s; }
        public int getLoginTimeout() { return loginTimeout; }
        public PrintWriter getLogWriter() { return null; }
        public void setLogWriter(PrintWriter w) { }
        public Logger getParentLogger() { return null; }
        public <T> T unwrap(Class<T> c) { return null; }
        public boolean isWrapperFor(Class<?> c) { return false; }
    }

    @Test
    void job1ConnectsThroughDriverAndCompletesUrl() throws Exception {
        // The URL ends in the bare prefix, so the test expects the database name appended to give
        // jdbc:h2:mem:job1.
        databaseConnect db = new databaseConnect("job1", "sa", "", "org.h2.Driver", "jdbc:h2:mem:");
        assertTrue(db.dbConnect());
        assertEquals("jdbc:h2:mem:job1", db.getDatabaseUrl());
        assertEquals("jdbc:h2:mem:job1", db.getDatabaseConnection().getMetaData().getURL());
        db.closeConnection();

        // a driver DriverManager doesn't know is loaded and registered through DrivJDBC
        databaseConnect other = new databaseConnect("job1b", "sa", "", TestDriver.class.getName(), "jdbc:test:");
        // On success the Vector yields the connection and an empty message.
        Vector v = other.makeDatabaseConnection();
        try {
            assertTrue(other.validConnectionMade(v));
            assertEquals("jdbc:h2:mem:job1b", other.getValidConnection(v).getMetaData().getURL());
            assertEquals("", other.getConnectionMessage(v));
            // The test expects the driver to end up registered with DriverManager wrapped as a
            // DrivJDBC.
            assertInstanceOf(DrivJDBC.class, DriverManager.getDriver("jdbc:test:x"));
        } finally {
            other.closeConnection();
            // DriverManager's registry is JVM-wide, so every DrivJDBC is removed again to keep
            // later tests from finding it.
            for (Driver d : Collections.list(DriverManager.getDrivers())) {
                if (d instanceof DrivJDBC) DriverManager.deregisterDriver(d);
            }
        }
    }

    @Test
    void urlEndingInNameOrSeparatorIsLeftAlone() {
        // One URL already ends in the database name and one in the separator ";"; the test expects
        // neither to have the name appended.
        for (String url : new String[] {"jdbc:h2:mem:url1", "jdbc:h2:mem:url2;"}) {
            databaseConnect db = new databaseConnect("url1", "sa", "", "org.h2.Driver", url);
            assertTrue(db.dbConnect(), url);
            assertEquals(url, db.getDatabaseUrl());
            db.closeConnection();
        }
    }

    @Test
    void unknownDriverGivesDriverNotFound() {
        databaseConnect db = new databaseConnect("x", "sa", "", "no.such.Driver", "jdbc:nosuch:");
        assertFalse(db.dbConnect());
        assertEquals(DRIVER_NOT_FOUND, db.getConnectionErrorMessage());
        // The Vector path reports the same message and a null connection.
        Vector v = db.makeDatabaseConnection();
        assertFalse(db.validConnectionMade(v));
        assertNull(db.getValidConnection(v));
        assertEquals(DRIVER_NOT_FOUND, db.getConnectionMessage(v));
    }

    @Test
    void job2ConnectsThroughDataSource() throws Exception {
        // Each property is expected to reach a setter: Server, PortNumber (the text "1521" as an
        // int), URL, DriverType, and AuthType "Windows" as integrated security true.
        Properties p = new Properties();
        p.setProperty("DataSourceClass", TestDataSource.class.getName());
        p.setProperty("Server", "dbhost");
        p.setProperty("PortNumber", "1521");
        p.setProperty("URL", "jdbc:h2:mem:");
        p.setProperty("DriverType", "thin");
        p.setProperty("AuthType", "Windows");
        databaseConnect db = new databaseConnect("job2", "sa", "secret", p);
        // The old login timeout is kept so it can be restored; 9 is set so the test can check that
        // the DataSource receives it.
        int timeout = DriverManager.getLoginTimeout();
        try {
            DriverManager.setLoginTimeout(9);
            Vector v = db.makeDatabaseConnection();
            // The connection message becomes the assertion message if connecting fails.
            assertTrue(db.validConnectionMade(v), db.getConnectionMessage(v));
            assertEquals("jdbc:h2:mem:job2", db.getValidConnection(v).getMetaData().getURL());
        } finally {
            DriverManager.setLoginTimeout(timeout);
            db.closeConnection();
        }
        TestDataSource ds = TestDataSource.last;
        assertEquals("dbhost", ds.server);
        assertEquals(1521, ds.port);
        assertEquals("thin", ds.driverType);
        assertEquals("secret", ds.password);
        assertTrue(ds.integrated);
        assertEquals(9, ds.loginTimeout);
    }

    @Test
    void dataSourceErrors() {
        Properties p = new Properties();
        p.setProperty("DataSourceClass", "no.such.DataSource");
        databaseConnect db = new databaseConnect("x", "sa", "", p);
        assertFalse(db.dbConnect());
        assertEquals(DRIVER_NOT_FOUND, db.getConnectionErrorMessage());

        p.setProperty("DataSourceClass", TestDataSource.class.getName());
        // A port that is no number is expected to fail, with the offending value quoted in the
        // message.
        p.setProperty("PortNumber", "port");
        db = new databaseConnect("x", "sa", "", p);
        Vector v = db.makeDatabaseConnection();
        assertFalse(db.validConnectionMade(v));
        assertTrue(db.getConnectionMessage(v).contains("\"port\""));
    }

    @Test
    void job3ConnectsThroughOdbcName(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("datasources.properties");
        // The file maps the name plus ".odbc" to a JDBC URL; the three-argument constructor is
        // expected to resolve "sales" through it.
        Files.write(file, "sales.odbc=jdbc:h2:mem:odbc3\n".getBytes());
        // The previous value is kept so the finally block can restore the property or clear it.
        String old = System.setProperty("datasources", file.toString());
        try {
            databaseConnect db = new databaseConnect("sales", "sa", "");
            assertTrue(db.dbConnect(), db.getConnectionErrorMessage());
            assertEquals("jdbc:h2:mem:odbc3", db.getDatabaseConnection().getMetaData().getURL());
            db.closeConnection();

            db = new databaseConnect("nosuch", "sa", "");
            Vector v = db.makeDatabaseConnection();
            assertFalse(db.validConnectionMade(v));
            assertTrue(db.getConnectionMessage(v).contains("Data source name not found: nosuch"));
        } finally {
            if (old == null) System.clearProperty("datasources"); else System.setProperty("datasources", old);
        }
    }

    @Test
    void job4SettingsAndTransactions() throws Exception {
        databaseConnect db = new databaseConnect("job4", "sa", "", "org.h2.Driver", "jdbc:h2:mem:");
        assertTrue(db.dbConnect());
        Connection c = db.getConnectionObject();
        // A fresh connection is expected to have no warnings.
        assertNull(db.getWarnings());
        c.createStatement().execute("CREATE TABLE t (x INT)");

        // The two-argument form sets auto-commit from text and returns it; the one-argument form
        // returns the current state, which getAutoCommit gives as "off".
        assertEquals("false", db.toggleAutoCommit(c, "false"));
        assertEquals("false", db.toggleAutoCommit(c));
        assertEquals("off", db.getAutoCommit());
        PreparedStatement ps = db.prepareStatement("INSERT INTO t VALUES (?)");
        ps.setInt(1, 1);
        ps.executeUpdate();
        // rollback and commit return 1 on success; the rolled-back 1 is discarded and the
        // committed 2 kept, so SUM(x) is 2.
        assertEquals(1, db.rollback());
        ps.setInt(1, 2);
        ps.executeUpdate();
        assertEquals(1, db.commit());
        db.setAutoCommit(true);
        assertEquals("on", db.getAutoCommit());
        assertEquals(2, count(c));
        // A statement that fails to prepare, here against a missing table, comes back as null
        // instead of throwing.
        assertNull(db.prepareStatement("SELECT * FROM missing"));
        assertNotNull(db.prepareCall(c, "CALL 1"));

        db.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        assertEquals(Connection.TRANSACTION_SERIALIZABLE, db.getTransactionIsolation());
        db.setReadOnly(false);
        assertFalse(db.isReadOnly());
        // H2 reports the catalog as the database name in upper case.
        assertEquals("JOB4", db.getCatalog());

        int timeout = DriverManager.getLoginTimeout();
        try {
            // connectionTimeOut(7) sets and returns the timeout and the no-argument form reads it;
            // DriverManager's timeout is global, so it is restored.
            assertEquals(7, db.connectionTimeOut(7));
            assertEquals(7, db.connectionTimeOut());
        } finally {
            DriverManager.setLoginTimeout(timeout);
        }

        assertTrue(db.isConnection());
        assertFalse(db.isClosed());
        // After closing, the object is expected to report closed, hand out no connection, and
        // return -1 from rollback.
        db.closeConnection();
        assertTrue(db.isClosed());
        assertNull(db.getConnectionObject());
        assertFalse(db.isConnection());
        assertEquals(-1, db.rollback());
    }

    /**
     * Sums x through Db.select, the way the host selects.
     */
    private static int count(Connection c) throws SQLException {
        ResultSet rs = Db.select(c, "SELECT SUM(x) FROM t");
        rs.next();
        return rs.getInt(1);
    }
}
