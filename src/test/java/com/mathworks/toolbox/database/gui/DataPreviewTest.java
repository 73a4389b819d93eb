/*
 * Tests DataPreview by feeding updateDisplay with Vectors shaped as DataAccess's query info, or
 * with null for a failed query. It finds the message label and the table by component name, so it
 * needs no screen. The checks cover the error after loading or after a preview, back-to-back
 * results, and a boolean column that holds null text.
 */
package com.mathworks.toolbox.database.gui;

import static com.mathworks.toolbox.database.gui.DatabaseToolUtils.getResourceString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class DataPreviewTest {

    // The query info of a one-column result, as DataAccess gives it
    private static Vector<Object> info(Object[][] rows) {
        // Element 0 is the row count, 1 the rows, and 2 the column names; here the only column is
        // "s".
        return new Vector<Object>(Arrays.asList(rows.length, rows, new String[] {"s"}));
    }

    // The message the panel shows, or null when none is on it
    private static String shown(DataPreview preview) {
        // The label is found only while a message is on the panel, so null means none is shown.
        JLabel info = (JLabel) ComponentFinder.find(preview, "DataPreview.infoMessage");
        return info == null ? null : info.getText();
    }

    private static JTable table(DataPreview preview) {
        return (JTable) ComponentFinder.find(preview, "DataPreview");
    }

    @Test
    void aFailedQueryShowsItsErrorAfterLoadingOrAPreview() {
        DataPreview preview = new DataPreview();
        // The no-argument call is the loading state; a null result after it must still show the
        // error.
        preview.updateDisplay();
        preview.updateDisplay((Vector) null);
        assertEquals(getResourceString("noPreview_error"), shown(preview));

        preview.updateDisplay(info(new Object[][] {{"a"}}));
        assertNull(shown(preview));
        preview.updateDisplay((Vector) null);
        assertEquals(getResourceString("noPreview_error"), shown(preview));
    }

    @Test
    void aResultRightAfterAnotherIsShown() {
        DataPreview preview = new DataPreview();
        preview.updateDisplay(info(new Object[][] {{"a"}}));
        preview.updateDisplay(info(new Object[][] {{"b"}}));
        assertEquals("b", table(preview).getValueAt(0, 0));
    }

    @Test
    void aBooleanColumnWithNullsRenders() {
        // dataFetch gives a NULL boolean as the null-string text
        DataPreview preview = new DataPreview();
        // Booleans mixed with a String make the column class Object. Preparing each cell's
        // renderer must then not throw for any row.
        preview.updateDisplay(info(new Object[][] {{true}, {"null"}, {false}}));
        JTable t = table(preview);
        assertEquals(Object.class, t.getColumnClass(0));
        for (int i = 0; i < 3; i++) {
            t.prepareRenderer(t.getCellRenderer(i, 0), i, 0);
        }
    }
}
