package com.mathworks.toolbox.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * H2 in memory for the tests: a database lives while a connection to it is open.
 */
final class Db {

    static Connection open(String name, String... sql) throws SQLException {
        Connection c = DriverManager.getConnection("jdbc:h2:mem:" + name, "sa", "");
        try (Statement st = c.createStatement()) {
            for (String s : sql) {
                st.execute(s);
            }
        }
        return c;
    }

    // selects as the host does, through sqlExec
    static ResultSet select(Connection c, String sql) {
        sqlExec s = new sqlExec(sql, c);
        return s.getValidResultSet(s.executeTheSelectStatement(s.getValidStatement(s.createTheSqlStatement())));
    }
}
