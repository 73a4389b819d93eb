package com.mathworks.toolbox.database.gui;

import com.mathworks.toolbox.database.databaseConnect;

/**
 * Writes a script in the host's language that does what the tool does for a query: connect as the
 * tool's connection does, run the query and fetch its rows into a variable in the chosen return
 * format. The script never holds the password: a placeholder stands in its place.
 */
public class CodeGenerator {
    private databaseConnect conn;
    private String query;
    private String returnFormat;
    private String variableName;

    public CodeGenerator(databaseConnect conn, String query, String returnFormat,
            String variableName) {
        this.conn = conn;
        this.query = query;
        this.returnFormat = returnFormat;
        this.variableName = variableName;
    }

    /**
     * @return the script, or null when there is no query yet.
     */
    public String generateScript() {
        if (query == null || query.isEmpty()) {
            return null;
        }
        // An empty name falls back to "x", as in the import.
        String variable = (variableName == null || variableName.isEmpty()) ? "x" : variableName;
        String user = conn.getUserName();
        StringBuilder script = new StringBuilder();
        script.append("% Import the rows of a query into the variable ").append(variable)
                .append(".\n\n");

        // A connection made through a JDBC driver names its driver and URL; any other is made
        // again by the name of its data source.
        if (conn.getJdbcDriver() != null) {
            script.append("% Connect through the JDBC driver ").append(conn.getJdbcDriver())
                    .append(" as user ").append(user).append(".\n");
            script.append("% The password is not saved: put it in place of <password>.\n");
            script.append("conn = database(").append(quote(conn.getDatabaseName()))
                    .append(", ").append(quote(user)).append(", '<password>', ")
                    .append(quote(conn.getJdbcDriver())).append(", ")
                    .append(quote(conn.getDatabaseUrl())).append(");\n\n");
        } else {
            script.append("% Connect to the data source ").append(conn.getDataSourceName())
                    .append(" as user ").append(user).append(".\n");
            script.append("% The password is not saved: put it in place of <password>.\n");
            script.append("conn = database(").append(quote(conn.getDataSourceName()))
                    .append(", ").append(quote(user)).append(", '<password>');\n\n");
        }

        script.append("% Return the rows in the ").append(returnFormat).append(" format.\n");
        script.append("setdbprefs('DataReturnFormat', ").append(quote(returnFormat))
                .append(");\n\n");

        script.append("% Run the query and fetch all of its rows.\n");
        script.append("curs = exec(conn, ").append(quote(query)).append(");\n");
        script.append("curs = fetch(curs);\n");
        script.append(variable).append(" = curs.Data;\n\n");

        script.append("% Close the cursor and the connection.\n");
        script.append("close(curs);\n");
        script.append("close(conn);\n");
        return script.toString();
    }

    /*
     * The text as a string of the host's language: in single quotes, each quote doubled.
     */
    private static String quote(String text) {
        return "'" + text.replace("'", "''") + "'";
    }
}
