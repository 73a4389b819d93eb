/*
 * Checks that DataImporter threads write their batches to the host workspace in batch order.
 * Batches are fetched two rows at a time by fetchTheData from an H2 table. They are started
 * last-first, and each later thread must be parked WAITING before the next earlier one starts, so
 * batch 0 is the last to run. A MatlabWorker then drains the host and Swing queues before the
 * variable is read. The result is checked for four formats, along with the running row counts the
 * acknowledgement window receives.
 */
package com.mathworks.toolbox.database.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.toolbox.database.fetchTheData;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Job 18: an import's batches reach the host's workspace in order, whatever order they finish in. */
class DataImporterTest {
    static final String[] COLS = {"ID", "NAME", "PRICE"};
    /**
     * One row per table row. Row 1's price is inserted as NULL, so every format expects NaN there.
     */
    static final Object[][] CELLS = {
        {1, "n1", 1.5}, {2, "n2", Double.NaN}, {3, "n3", 4.5}, {4, "n4", 6.0}, {5, "n5", 7.5}};

    /**
     * Synchronized so the list can be added to from the import's threads and read by the test
     * without more locking.
     */
    final List<String> acks = Collections.synchronizedList(new ArrayList<>());
    // Records what the import tells, so no screen is needed
    final FadingAcknowledgementWindow window = new FadingAcknowledgementWindow(null) {
        @Override
        public void showMessage(String message) {
            acks.add(message);
        }
    };

    /** The batches importData sends for rows rows, two rows a batch, as dataFetch gives them. */
    static List<Vector> batches(int rows) throws Exception {
        Connection c = DriverManager.getConnection("jdbc:h2:mem:");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE t (id INT, name VARCHAR(10), price DOUBLE)");
        for (int i = 0; i < rows; i++) {
            st.execute("INSERT INTO t VALUES (" + CELLS[i][0] + ", '" + CELLS[i][1] + "', "
                    + (i == 1 ? "NULL" : CELLS[i][2]) + ")");
        }
        ResultSet rs = st.executeQuery("SELECT id, name, price FROM t ORDER BY id");
        // The last argument is the batch size: two rows per dataFetch call.
        fetchTheData fetch = new fetchTheData(c, rs, "", 2);
        List<Vector> batches = new ArrayList<>();
        Vector batch;
        // Each batch is a flat Vector of cells, so its size divided by three columns gives its
        // rows. Five rows give batches of 6, 6 and 3 cells. Four rows give 6, 6 and 0, and the
        // empty batch is kept in the list.
        do {
            batch = fetch.dataFetch(rs.getMetaData(), "null", "NaN");
            batches.add(batch);
        } while (batch.size() / COLS.length >= 2);
        c.close();
        return batches;
    }

    /** Imports the batches with batch 0 started last, once every later batch waits its turn. */
    Object importBatches(List<Vector> batches, String format, String variable) throws Exception {
        return importBatches(batches, format, variable, COLS);
    }

    Object importBatches(List<Vector> batches, String format, String variable, String[] cols) throws Exception {
        // The parameters are static, shared by every DataImporter, so they must be set before any
        // thread is made.
        DataImporter.setStaticParams(-1, cols.length, cols,
                new int[] {Types.INTEGER, Types.VARCHAR, Types.DOUBLE}, variable, format, window,
                false);
        List<DataImporter> threads = new ArrayList<>();
        for (int k = 0; k < batches.size(); k++) {
            threads.add(new DataImporter(batches.get(k), k));
        }
        // A started batch k above 0 must reach WAITING before batch k-1 starts; otherwise it could
        // finish first simply by running first. The test fails if a batch has not waited within 5
        // seconds.
        for (int k = batches.size() - 1; k >= 0; k--) {
            threads.get(k).start();
            long end = System.currentTimeMillis() + 5000;
            while (k > 0 && threads.get(k).getState() != Thread.State.WAITING) {
                assertTrue(System.currentTimeMillis() < end, "batch " + k + " never waited");
                Thread.sleep(1);
            }
        }
        for (DataImporter t : threads) {
            t.join(5000);
        }
        // The host thread and then the Swing thread take work in order: once this worker is
        // through both, so is every batch.
        CountDownLatch done = new CountDownLatch(1);
        new MatlabWorker() {
            @Override
            public Object runOnMatlabThread() {
                return null;
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                done.countDown();
            }
        }.start();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Read only after the latch, since the last batch may still be queued on either thread
        // until then.
        return MatlabWorker.getBaseVariable(variable);
    }

    @ParameterizedTest
    @ValueSource(strings = {"numeric", "cellarray", "structure", "table"})
    void batchesFinishingOutOfOrderReachTheWorkspaceInOrder(String format) throws Exception {
        Object value = importBatches(batches(5), format, format + "Data");
        switch (format) {
            case "numeric":
                // text and NULL are not numbers: NaN
                assertArrayEquals(new double[][] {{1, Double.NaN, 1.5}, {2, Double.NaN, Double.NaN},
                    {3, Double.NaN, 4.5}, {4, Double.NaN, 6}, {5, Double.NaN, 7.5}}, (double[][]) value);
                break;
            case "cellarray":
                assertArrayEquals(CELLS, (Object[][]) value);
                break;
            case "structure":
                Map<?, ?> fields = (Map<?, ?>) value;
                // The structure's keys keep column order, not hash order.
                assertEquals(List.of(COLS), new ArrayList<>(fields.keySet()));
                assertArrayEquals(new Object[] {"n1", "n2", "n3", "n4", "n5"}, (Object[]) fields.get("NAME"));
                assertArrayEquals(new Object[] {1.5, Double.NaN, 4.5, 6.0, 7.5}, (Object[]) fields.get("PRICE"));
                break;
            default:
                // The table format gives the column names and the cells as a two-element array.
                assertArrayEquals(new Object[] {COLS, CELLS}, (Object[]) value);
        }
        // Each batch reports the total rows so far, in batch order: 2, 4, then 5.
        assertEquals(List.of(format + "Data: 2 rows imported", format + "Data: 4 rows imported",
                format + "Data: 5 rows imported"), acks);
    }

    @Test
    void structureKeepsColumnsOfTheSameName() throws Exception {
        // a join of two tables that both have ID
        Map<?, ?> fields = (Map<?, ?>) importBatches(List.of(new Vector<>(List.of(1, "n1", 10))), "structure", "joined",
                new String[] {"ID", "NAME", "ID"});
        // The repeated ID, in the third column, is kept as ID_3 instead of overwriting the first
        // ID field.
        assertEquals(List.of("ID", "NAME", "ID_3"), new ArrayList<>(fields.keySet()));
        assertArrayEquals(new Object[] {1}, (Object[]) fields.get("ID"));
        assertArrayEquals(new Object[] {10}, (Object[]) fields.get("ID_3"));
    }

    @Test
    void nextImportStartsAfreshAndItsEmptyLastBatchAddsNothing() throws Exception {
        importBatches(batches(5), "cellarray", "again");
        acks.clear();
        List<Vector> batches = batches(4);
        assertEquals(0, batches.get(2).size());
        // The same variable name is reused: the second import replaces the first's five rows with
        // four. Its empty last batch adds no rows and no message.
        Object value = importBatches(batches, "cellarray", "again");
        assertArrayEquals(Arrays.copyOf(CELLS, 4), (Object[][]) value);
        assertEquals(List.of("again: 2 rows imported", "again: 4 rows imported"), acks);
    }
}
