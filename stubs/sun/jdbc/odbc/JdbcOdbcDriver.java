/*
 * Stand-in for the JDBC-ODBC bridge driver, which the JDK no longer has, and for the host's ODBC
 * data sources, which can't be had here. A data source name is looked up in the host's data-source
 * file, a java.util.Properties file named by the system property "datasources"; its entry
 * NAME.odbc gives the JDBC URL that the name stands for.
 */
package sun.jdbc.odbc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver {
    private static final String PREFIX = "jdbc:odbc:";

    // loading the class registers the driver, as the bridge did
    static {
        try {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Opens the JDBC URL given for the data source name of a jdbc:odbc:NAME URL, handing user,
     * password and the other properties on. Returns null for other URLs, as JDBC asks.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String name = url.substring(PREFIX.length());
        // the file is read on every connect, so data sources added meanwhile are found
        Properties sources = new Properties();
        String file = System.getProperty("datasources");
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                sources.load(in);
            } catch (IOException e) {
                throw new SQLException("Unable to read the data source file " + file + ": "
                        + e.getMessage(), e);
            }
        }
        String target = sources.getProperty(name + ".odbc");
        if (target == null) {
            throw new SQLException("Data source name not found: " + name);
        }
        return DriverManager.getConnection(target, info);
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
