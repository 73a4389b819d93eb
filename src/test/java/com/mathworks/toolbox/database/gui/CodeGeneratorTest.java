package com.mathworks.toolbox.database.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.database.databaseConnect;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/** Job 20: the script connects as the tool's connection does, runs the query and fetches it. */
class CodeGeneratorTest {
    static final String QUERY = "SELECT name FROM t WHERE name = 'O''Neil'";

    @Test
    void scriptReconnectsRunsTheQueryAndNeverHoldsThePassword() {
        // as the login dialog makes them: a DataSource entry, then a JDBC entry
        Properties props = new Properties();
        props.put("DataSourceClass", "org.postgresql.ds.PGSimpleDataSource");
        databaseConnect dataSource = new databaseConnect("postgres", "ann", "s3cret", props);
        dataSource.setDataSourceName("PGDS");
        databaseConnect jdbc = new databaseConnect("", "o'neil", "s3cret", "org.h2.Driver", "jdbc:h2:mem:db");
        jdbc.setDataSourceName("H2");

        String script = new CodeGenerator(dataSource, QUERY, "cellarray", "rows").generateScript();
        assertTrue(script.contains("\nconn = database('PGDS', 'ann', '<password>');\n"), script);
        assertTrue(script.contains("\nsetdbprefs('DataReturnFormat', 'cellarray');\n"), script);
        assertTrue(script.contains("\ncurs = exec(conn, 'SELECT name FROM t WHERE name = ''O''''Neil''');\n"
                + "curs = fetch(curs);\nrows = curs.Data;\n"), script);
        assertTrue(script.contains("\nclose(curs);\nclose(conn);\n"), script);
        assertFalse(script.contains("s3cret"));

        script = new CodeGenerator(jdbc, QUERY, "numeric", "x").generateScript();
        assertTrue(script.contains(
                "\nconn = database('', 'o''neil', '<password>', 'org.h2.Driver', 'jdbc:h2:mem:db');\n"), script);
        assertFalse(script.contains("s3cret"));

        // no query yet: no script, so the editor is not opened
        assertNull(new CodeGenerator(jdbc, null, "numeric", "x").generateScript());
    }
}
