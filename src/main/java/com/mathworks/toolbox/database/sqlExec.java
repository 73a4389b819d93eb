package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * This class implements JDBC Statement specific methods -Driver-specific code
 * utilizing the native SQL syntax supported for the particular database in use
 * The executeTheSqlStatement method executes the statement and returns the
 * number of rows affected.
 */
public class sqlExec extends databaseConnect implements
        AutoConvertStringToMatlabChar {

    /**
     * Holds the driver message of the most recent failure in executeTheSelectStatement,
     * executeTheSqlStatement or executeStatement. A later success leaves it unchanged, so it can
     * still describe an earlier failure.
     */
    private String errorMessage = "";
    String databaseSQL;
    
    /**
     * Connection object.
     */
    Connection databaseConn;
    /**
     * Zero means no row limit: createTheSqlStatement only calls setMaxRows when this is non-zero.
     */
    int rowsToFetch = 0;

    public sqlExec(Connection connectionIn) {
        databaseConn = connectionIn;

    }
    
    public sqlExec(String SQL, Connection connectionIn) {
        databaseConn = connectionIn;
        databaseSQL = SQL;

    }

    public sqlExec(String SQL, Connection connectionIn, int rowsToFetchIn) {
        databaseConn = connectionIn;
        databaseSQL = SQL;
        rowsToFetch = rowsToFetchIn;

    }

    /**
     * Leaves databaseConn and databaseSQL null. The statement-creating methods catch only
     * SQLException, so a null connection surfaces as a NullPointerException.
     */
    public sqlExec() {

    }

    //This code creates a statement for a ResultSet Scrollable Cursor Type.
    public Vector createScrollableCursor() {
        // On success the vector is [Boolean true, Statement]. On failure it is [Boolean false,
        // null, driver message], with a third element that createTheSqlStatement does not add.
        Vector fetchStatement = new Vector();
        Statement stmtInstance;
        Boolean trueValue;
        String Msg;
        try {
            stmtInstance = databaseConn.createStatement(
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            trueValue = new Boolean(true);
            fetchStatement.addElement(trueValue);
            fetchStatement.addElement(stmtInstance);
        } catch (SQLException err) {
            Boolean falseValue = new Boolean(false);
            Statement invalidStatement = null;
            fetchStatement.addElement(falseValue);
            fetchStatement.addElement(invalidStatement);
            Msg = err.getMessage();
            fetchStatement.addElement(Msg);
        }
        return fetchStatement;
    }

    //This code creates a statement, limiting the rows fetched if rowsToFetch is set.
    public Vector createTheSqlStatement() {
        // On failure, including a row limit the driver refuses, the vector is [Boolean false,
        // null] with no message; errorCreatingStatement gets the reason by trying again.
        Vector fetchStatement = new Vector();
        Statement stmtInstance = null;
        Boolean trueValue;
        try {
            stmtInstance = databaseConn.createStatement();
            if (rowsToFetch != 0)
                stmtInstance.setMaxRows(rowsToFetch);
            trueValue = new Boolean(true);
            fetchStatement.addElement(trueValue);
            fetchStatement.addElement(stmtInstance);
        } catch (SQLException err) {
            if (stmtInstance != null)
                closeSqlStatement(stmtInstance);
            Boolean falseValue = new Boolean(false);
            Statement invalidStatement = null;
            fetchStatement.addElement(falseValue);
            fetchStatement.addElement(invalidStatement);
        }
        return fetchStatement;
    }

    //This code returns the validity of the vector
    public boolean validStatement(Vector createTheSqlStatementIn) {
        Object validStatement;
        boolean bValidStatement;
        // Element 0 is the Boolean flag set by createTheSqlStatement or createScrollableCursor. An
        // empty vector throws ArrayIndexOutOfBoundsException.
        validStatement = createTheSqlStatementIn.elementAt(0);
        bValidStatement = ((Boolean) validStatement).booleanValue();
        return (bValidStatement);
    }

    //This code returns the valid statement
    public Statement getValidStatement(Vector createTheSqlStatementIn) {
        Object validStatement;
        // Element 1 is null when statement creation failed, so check validStatement first.
        validStatement = createTheSqlStatementIn.elementAt(1);
        return ((Statement) validStatement);
    }

    //This code returns the error message if an SQL statement fails to be created
    public String errorCreatingStatement() {
        // This local shadows the field, so the field is not updated here. An empty string means a
        // statement could be created with the row limit. The trial statement is closed again.
        String errorMessage = "";
        try {
            Statement stmtInstance = databaseConn.createStatement();
            try {
                if (rowsToFetch != 0)
                    stmtInstance.setMaxRows(rowsToFetch);
            } finally {
                closeSqlStatement(stmtInstance);
            }
        } catch (SQLException SQLe) {
            errorMessage = "Error : " + SQLe.getMessage()
                    + ", Problem with database connection.";
        }
        return errorMessage;
    }

    /*
     * This code executes the select SQL Statement and places result in a
     * ResultSet.
     */
    public Vector executeTheSelectStatement(Statement stmtInstance) {
        ResultSet rsRecords;
        Vector selectRecords = new Vector();
        Boolean Success;
        String Msg;
        rsRecords = null;
        try {
            rsRecords = stmtInstance.executeQuery(databaseSQL);
            Success = new Boolean(true);
            selectRecords.addElement(Success);
            selectRecords.addElement(rsRecords);
        } catch (SQLException err) {
            rsRecords = null;
            // The failure shape is [Boolean false, null]. The reason is only in the field, read
            // through statementErrorMessage.
            selectRecords.addElement(new Boolean(false));
            selectRecords.addElement(rsRecords);
            errorMessage = err.getMessage();

        }
        return selectRecords;
    }

    //This code returns the validity of the result set
    public boolean validResultSet(Vector executeTheSelectStatementIn) {
        Object validStatement;
        boolean bValidStatement;
        // Expects the vector from executeTheSelectStatement, where element 0 is the success flag.
        validStatement = executeTheSelectStatementIn.elementAt(0);
        bValidStatement = ((Boolean) validStatement).booleanValue();
        return (bValidStatement);
    }

    //This code returns the valid result set
    public ResultSet getValidResultSet(Vector executeTheSelectStatementIn) {
        Object validStatement;
        // Null when the query failed.
        validStatement = executeTheSelectStatementIn.elementAt(1);
        return ((ResultSet) validStatement);
    }

    /*
     * This code executes the SQL Statement and returns the number of rows
     * changed if not an ddl statement
     */
    public int executeTheSqlStatement(Statement stmtInstance) {
        int rowsProcessed;
        try {
            rowsProcessed = stmtInstance.executeUpdate(databaseSQL);
        } catch (SQLException err) {
            errorMessage = err.getMessage();
            // -5555 marks failure. executeUpdate itself returns row counts of 0 or more, and 0 for
            // DDL, so the sentinel cannot clash with a real count.
            return -5555;
        }
        return rowsProcessed;
    }

    /*
     * This code executes the SQL Statement and returns the a result set or null
     * for a create tabel statement
     */
    public ResultSet executeStatement(Statement stmtInstance) {
        ResultSet results = null;
        boolean stmtType = false;
        try {
            // execute returns true only when the first result is a ResultSet. An update count, a
            // DDL statement and an SQLException all give null, so only statementErrorMessage tells
            // failure apart.
            stmtType = stmtInstance.execute(databaseSQL);
            if (stmtType) {
                results = stmtInstance.getResultSet();
            } else
                results = null;
        } catch (SQLException err) {
            errorMessage = err.getMessage();
            results = null;
        }
        return results;
    }

    /*
     * This code moves to the next result of the statement and returns 1 if
     * it is a result set, otherwise 0
     */
    public int getMoreData(Statement stmtInstance) {
        boolean moreData = false;
        try {
            // Moving on with getMoreResults closes the current ResultSet. It returns 1 only when
            // the next result is a ResultSet; an update count, no more results or an error all
            // give 0.
            moreData = stmtInstance.getMoreResults();
        } catch (SQLException err) {
            moreData = false;
        }
        if (!moreData)
            return 0;
        else
            return 1;

    }

    /*
     * This code returns the maximum number of rows the statement fetches,
     * or 0 on error
     */
    public int maxRowsInFetch(Statement stmtInstance) {
        int maxRows = 0;
        try {
            // In JDBC, 0 means no limit, so an error here reads the same as an unlimited
            // statement.
            maxRows = stmtInstance.getMaxRows();
        } catch (SQLException err) {
            maxRows = 0;
        }
        return maxRows;
    }

    public int maxRowsInFetch(Statement stmtInstance, int rowLimit) {
        int maxRows = 0;
        try {
            // Returns the value the driver reports back after the set. A negative request makes
            // setMaxRows throw, giving 0.
            stmtInstance.setMaxRows(rowLimit);
            maxRows = stmtInstance.getMaxRows();
        } catch (SQLException err) {
            maxRows = 0;
        }
        return maxRows;
    }

    /*
     * This code tests the connection metrics for the given connection
     */
    public String connectionPing(Connection conPing) {
        // Shadows the field. The result is a list of quoted 'label : value' entries separated by
        // commas. Each metadata call has its own try, so a failing item shows its exception
        // message in place of the value and the remaining items are still collected.
        String errorMessage = "";
        DatabaseMetaData dbmd;

        if (conPing != null) {
            try {
                dbmd = conPing.getMetaData();
                try {
                    String databaseName = dbmd.getDatabaseProductName();
                    errorMessage = errorMessage
                            + "'Database Product Name     : " + databaseName
                            + "',";
                } catch (SQLException err) {
                    String invalidData = err.getMessage();
                    errorMessage = errorMessage
                            + "'Database Product Name     : " + invalidData
                            + "',";
                }
                try {
                    String databaseVersion = dbmd.getDatabaseProductVersion();
                    errorMessage = errorMessage
                            + "'Database Product Version  : " + databaseVersion
                            + "',";
                } catch (SQLException err) {
                    String invalidData = err.getMessage();
                    errorMessage = errorMessage
                            + "'Database Product Version  : " + invalidData
                            + "',";
                }
                try {
                    String driverName = dbmd.getDriverName();
                    errorMessage = errorMessage
                            + "'JDBC Driver Name          : " + driverName
                            + "',";
                } catch (SQLException err) {
                    String invalidData = err.getMessage();
                    errorMessage = errorMessage
                            + "'JDBC Driver Name          : " + invalidData
                            + "',";
                }
                try {
                    String jdbcVersion = dbmd.getDriverVersion();
                    errorMessage = errorMessage
                            + "'JDBC Driver Version       : " + jdbcVersion
                            + "',";
                } catch (SQLException err) {
                    String invalidData = err.getMessage();
                    errorMessage = errorMessage
                            + "'JDBC Driver Version       : " + invalidData
                            + "',";
                }
                try {
                    // JDBC reports 0 when there is no limit or it is unknown.
                    int maxDBConnections = dbmd.getMaxConnections();
                    Integer maxDBConnectionsStr = new Integer(maxDBConnections);
                    errorMessage = errorMessage
                            + "'Max. Database Connections : "
                            + maxDBConnectionsStr.toString() + "',";
                } catch (SQLException err) {
                    String invalidData = err.getMessage();
                    errorMessage = errorMessage
                            + "'Max. Database Connections : " + invalidData
                            + "',";
                }
                try {
                    String userName = dbmd.getUserName();
                    errorMessage = errorMessage
                            + "'Current User Name         : " + userName
                            + "',";
                } catch (SQLException err) {
                    String invalidData = err.getMessage();
                    errorMessage = errorMessage
                            + "'Current User Name         : " + invalidData
                            + "',";
                }
                try {
                    String URL = dbmd.getURL();
                    errorMessage = errorMessage
                            + "'Database URL              : " + URL + "',";
                } catch (SQLException err) {
                    String invalidData = err.getMessage();
                    errorMessage = errorMessage
                            + "'Database URL              : " + invalidData
                            + "',";
                }
                // This is the last entry, so it has no trailing comma.
                try {
                    boolean autoCommitInfo = conPing.getAutoCommit();
                    if (autoCommitInfo)
                        errorMessage = errorMessage
                                + "'Auto Commit Transactions  : True'";
                    else
                        errorMessage = errorMessage
                                + "'Auto Commit Transactions  : False'";
                } catch (SQLException err) {
                    String invalidData = err.getMessage();
                    errorMessage = errorMessage
                            + "'Auto Commit Transactions  : " + invalidData
                            + "'";
                }
                // Driver messages may contain line breaks. Replacing them with spaces keeps the
                // report on one line.
                if (errorMessage.indexOf('\n') != -1) {
                    errorMessage = errorMessage.replace('\n', ' ');
                }
                if (errorMessage.indexOf('\r') != -1) {
                    errorMessage = errorMessage.replace('\r', ' ');
                }
            }
            catch (SQLException SQLe) {
                // getMetaData is the first call, so nothing has been added yet. The result matches
                // the null-connection case exactly.
                errorMessage = errorMessage
                        + "'Cannot Ping the Database Connection'";
            }
        } // if
        else {

            errorMessage = errorMessage
                    + "'Cannot Ping the Database Connection'";

        }
        return (errorMessage);
    }

    /**
     * Timeout in seconds, where 0 means no limit. -1 marks failure, including a negative timeout,
     * which setQueryTimeout rejects.
     */
    public int queryTimeOut(Statement stmtInstance, int timeout) {
        int maxTimeout = 0;
        try {
            stmtInstance.setQueryTimeout(timeout);
            maxTimeout = stmtInstance.getQueryTimeout();
        } catch (SQLException err) {
            maxTimeout = -1;
        }
        return maxTimeout;
    }

    public int queryTimeOut(Statement stmtInstance) {
        int maxTimeout = 0;
        try {
            maxTimeout = stmtInstance.getQueryTimeout();
        } catch (SQLException err) {
            maxTimeout = -1;
        }
        return maxTimeout;
    }

    /*
     * This code returns the error message if querying the statement's
     * timeout fails
     */
    public String queryErrorMessage(Statement stmtInstance) {
        // Shadows the field. An empty string means the timeout could be read.
        String errorMessage = "";
        try {
            stmtInstance.getQueryTimeout();
        } catch (SQLException SQLe) {
            errorMessage = SQLe.getMessage();
        }
        return errorMessage;
    }

    /*
     * This code returns the last error message of a failed SQL statement
     */
    public String statementErrorMessage(Statement stmtInstance) {
        // The statement argument is ignored; both overloads return the same field.
        return (errorMessage);
    }

    /*
     * This code returns the last error message of a failed SQL statement
     */
    public String statementErrorMessage() {
        return (errorMessage);
    }

    /*
     * This code closes the JDBC statement closing any associated resultSet
     */
    public String closeSqlStatement(Statement stmtInstance) {
        String cursorMessage = "";
        try {
            // Closing a statement also closes its current ResultSet. The result is "Cursor closed"
            // or the driver message.
            stmtInstance.close();
            cursorMessage = "Cursor closed";
        } catch (SQLException SQLe) {
            cursorMessage = SQLe.getMessage();
        }
        return cursorMessage;
    }

    /*
     * This code returns 1 if the statement has a current result set,
     * otherwise 0
     */
    public int stmtIsClosed(Statement stmtInstance) {
        try {
            // Returns 1 only when getResultSet is non-null. No current result and any
            // SQLException, such as from a closed statement, both give 0.
            if (stmtInstance.getResultSet() == null)
                return 0;
            else
                return 1;
        } catch (SQLException SQLe) {
            return 0;
        }

    }
}
