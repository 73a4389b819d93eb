package example;

import com.mathworks.toolbox.database.databaseConnect;
import com.mathworks.toolbox.database.fetchTheData;
import com.mathworks.toolbox.database.sqlExec;
import com.mathworks.toolbox.database.writeTheData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;

/**
 * Runs the back end as the host does: connects through a JDBC driver, creates a table, writes two
 * rows in a batch, selects them and prints each column.
 * Arguments: [url [user [password]]], by default PostgreSQL on localhost.
 */
public class BackendExample {

    public static void main(String[] args) throws Exception {
        String url = args.length > 0 ? args[0] : "jdbc:postgresql://localhost:5432/postgres";
        String user = args.length > 1 ? args[1] : "postgres";
        String password = args.length > 2 ? args[2] : "postgres";

        // an empty database name leaves the URL as given
        databaseConnect db = new databaseConnect("", user, password, "org.postgresql.Driver", url);
        if (!db.dbConnect()) {
            System.err.println(db.getConnectionErrorMessage());
            System.exit(1);
        }
        Connection conn = db.getConnectionObject();

        // a temporary table goes with the connection, so the example can run again
        sqlExec create = new sqlExec(
                "CREATE TEMPORARY TABLE example_rows (name VARCHAR(20), amount DOUBLE PRECISION, day DATE)", conn);
        Statement createStmt = create.getValidStatement(create.createTheSqlStatement());
        if (create.executeTheSqlStatement(createStmt) == -5555) {
            System.err.println(create.statementErrorMessage());
            System.exit(1);
        }
        create.closeSqlStatement(createStmt);

        // two rows in one batch; the null amount is written as NULL
        PreparedStatement insert = db.prepareStatement("INSERT INTO example_rows VALUES (?, ?, ?)");
        writeTheData writer = new writeTheData();
        double[] errorLocation = writer.cellWrite(insert, 3, 2,
                new int[] {Types.VARCHAR, Types.DOUBLE, Types.DATE},
                new Object[] {"char", "double", "date"},
                new Object[][] {{"apple", 1.5, "2024-01-31"}, {"pear", null, "2024-02-29"}},
                conn.getClass().getName());
        if (errorLocation[0] != 0 || errorLocation[2] != 0) {
            System.err.println("Write failed at " + Arrays.toString(errorLocation) + ": "
                    + writer.returnException());
            System.exit(1);
        }
        insert.close();

        String query = "SELECT name, amount, day FROM example_rows ORDER BY name";
        sqlExec select = new sqlExec(query, conn);
        Statement selectStmt = select.getValidStatement(select.createTheSqlStatement());
        ResultSet rs = select.getValidResultSet(select.executeTheSelectStatement(selectStmt));
        if (rs == null) {
            System.err.println(select.statementErrorMessage());
            System.exit(1);
        }

        // no row limit, batches of 100 rows; NULL reads as "null" in text and NaN in numbers
        fetchTheData fetch = new fetchTheData(conn, rs, query, 0, 100);
        ResultSetMetaData md = rs.getMetaData();
        fetch.dataFetchNative(md, "null", "NaN");
        System.out.println(fetch.columnName(1, md) + ": " + Arrays.toString(fetch.getStringDataList(1)));
        System.out.println(fetch.columnName(2, md) + ": " + Arrays.toString(fetch.getDoubleDataList(2)));
        System.out.println(fetch.columnName(3, md) + ": " + Arrays.toString(fetch.getDateTimeDataList(3)));
        System.out.println(fetch.lastBatchRowsFetched() + " rows");

        select.closeSqlStatement(selectStmt);
        db.closeConnection();
    }
}
