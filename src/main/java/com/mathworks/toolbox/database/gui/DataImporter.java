package com.mathworks.toolbox.database.gui;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.database.fetchTheData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Imports one batch of a query's rows into a variable of the host's base workspace, in its own
 * thread. Batch 0 assigns the variable and each later batch appends its rows to it. The batches of
 * one import share the settings of setStaticParams, and hand their rows on in batch order, however
 * their threads are scheduled.
 */
public class DataImporter extends Thread {

    // Shared by the batches of one import, set by setStaticParams
    private static int colCount;
    private static String[] colNames;
    private static String variableName;
    private static String returnFormat;
    private static FadingAcknowledgementWindow ackWindow;
    /**
     * Set on the host thread when the host fails to take a batch. The later batches of the import
     * then hand nothing on, so the variable is never left with a gap in its rows.
     */
    private static volatile boolean importFailed;

    // The batch whose turn it is to hand its rows on, and the rows handed on so far (double[] rows
    // for the numeric format, Object[] rows otherwise). Guarded by TURN.
    private static final Object TURN = new Object();
    private static int nextBatch;
    private static ArrayList<Object> importedRows = new ArrayList<Object>();

    private final Vector batch;
    private final int batchNumber;

    /**
     * Sets what the batches of the next import share and starts it afresh: its batch 0 is the next
     * to hand its rows on.
     *
     * @param rowCount the row count of the last preview (each batch carries its own rows, so it
     * is not needed here)
     * @param colTypes the JDBC types of the columns (the cells already carry typed values)
     * @param returnFormat numeric (a double matrix, NaN for what is not a number), structure (a
     * map from each column name to that column's cells), table (the column names and the cells)
     * or cellarray, as any other format is taken (the cells)
     * @param flag the failure flag of the import, normally false
     */
    public static void setStaticParams(int rowCount, int colCount, String[] colNames,
            int[] colTypes, String variableName, String returnFormat,
            FadingAcknowledgementWindow window, boolean flag) {
        synchronized (TURN) {
            DataImporter.colCount = colCount;
            DataImporter.colNames = colNames;
            DataImporter.variableName = variableName;
            DataImporter.returnFormat = returnFormat;
            DataImporter.ackWindow = window;
            importFailed = flag;
            nextBatch = 0;
            importedRows = new ArrayList<Object>();
        }
    }

    /**
     * @param batch the cells of whole rows, row after row, as fetchTheData.dataFetch gives them
     * @param batchNumber the place of the batch in the import, from 0
     */
    public DataImporter(Vector batch, int batchNumber) {
        this.batch = batch;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        // The rows are made in this thread, alongside the other batches.
        int rows = batch.size() / colCount;
        Object[] batchRows;
        if (returnFormat.equals("numeric")) {
            batchRows = new fetchTheData().VectorToDouble(batch, rows, colCount, Double.NaN);
        } else {
            Object[][] cells = new Object[rows][colCount];
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < colCount; j++) {
                    cells[i][j] = batch.elementAt(i * colCount + j);
                }
            }
            batchRows = cells;
        }

        synchronized (TURN) {
            try {
                while (nextBatch != batchNumber) {
                    TURN.wait();
                }
            } catch (InterruptedException e) {
                return;
            }
            try {
                // An empty batch (the last one, when the rows fill the batches exactly) adds
                // nothing; batch 0 is always handed on, so the variable exists even with no rows.
                if (batchNumber == 0 || rows > 0) {
                    for (Object row : batchRows) {
                        importedRows.add(row);
                    }
                    handOn(variableValue(), importedRows.size());
                }
            } finally {
                // The turn passes on whatever happens, so no later batch waits forever.
                nextBatch++;
                TURN.notifyAll();
            }
        }
    }

    /*
     * The variable holding every row imported so far, in the return format.
     */
    private static Object variableValue() {
        if (returnFormat.equals("numeric")) {
            return importedRows.toArray(new double[importedRows.size()][]);
        }
        Object[][] cells = importedRows.toArray(new Object[importedRows.size()][]);
        if (returnFormat.equals("structure")) {
            LinkedHashMap<String, Object[]> fields = new LinkedHashMap<String, Object[]>();
            for (int j = 0; j < colCount; j++) {
                Object[] column = new Object[cells.length];
                for (int i = 0; i < cells.length; i++) {
                    column[i] = cells[i][j];
                }
                // A name that an earlier column already has, as ID in a join, gets the column's
                // number, so no column is lost.
                fields.put(fields.containsKey(colNames[j]) ? colNames[j] + "_" + (j + 1) : colNames[j], column);
            }
            return fields;
        } else if (returnFormat.equals("table")) {
            return new Object[] {colNames, cells};
        }
        return cells;
    }

    /*
     * Assigns the value to the variable on the host thread, which takes the work in the order it
     * is handed on, then tells the rows imported so far in the acknowledgement window.
     */
    private static void handOn(final Object value, final int rowsSoFar) {
        final String name = variableName;
        final FadingAcknowledgementWindow window = ackWindow;
        MatlabWorker assignWorker = new MatlabWorker() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                if (importFailed) {
                    return null;
                }
                try {
                    feval("assignin", new Object[] {"base", name, value}, 0);
                } catch (Exception e) {
                    importFailed = true;
                    return e;
                }
                return rowsSoFar;
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                if (result instanceof Exception) {
                    MJOptionPane.showMessageDialog(new JFrame(),
                            ((Exception) result).getMessage(),
                            DatabaseToolUtils.getResourceString("importError_title"),
                            JOptionPane.ERROR_MESSAGE);
                } else if (result != null) {
                    window.showMessage(MessageFormat.format(
                            DatabaseToolUtils.getResourceString("importAck_message"),
                            name, String.valueOf(result)));
                }
            }
        };
        assignWorker.start();
    }
}
