package com.mathworks.toolbox.database.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.database.databaseConnect;

import java.awt.EventQueue;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingWorker;

import org.junit.jupiter.api.Test;

/** Job 16's preview query, run by DataAccess as the client runs it. */
class DataAccessTest {

    // Runs the query and returns the preview data once the worker is done
    private static Vector preview(DataAccess da, String query) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        EventQueue.invokeAndWait(() -> {
            da.setSelectQuery(query);
            da.runQuery();
            da.getQueryRunner().addPropertyChangeListener(e -> {
                if (SwingWorker.StateValue.DONE == e.getNewValue()) {
                    done.countDown();
                }
            });
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return da.getTableData();
    }

    @Test
    void previewCountsAllRowsAndAFailedRunLeavesNoData() throws Exception {
        try (Connection h2 = DriverManager.getConnection("jdbc:h2:mem:access", "sa", "")) {
            h2.createStatement().execute("CREATE TABLE SPAN AS SELECT X AS VALID_FROM FROM SYSTEM_RANGE(1, 101)");
            databaseConnect db = new databaseConnect("", "sa", "", "org.h2.Driver", "jdbc:h2:mem:access");
            assertTrue(db.dbConnect());
            DataAccess da = new DataAccess(db);
            // 100 rows are previewed; the count query still finds 101 with FROM in a column name
            assertEquals(101, preview(da, "SELECT VALID_FROM FROM SPAN").elementAt(0));
            // a run that fails, here on a closed connection, leaves no data, not the last preview
            db.closeConnection();
            assertNull(preview(da, "SELECT VALID_FROM FROM SPAN"));
        }
    }
}
