package com.mathworks.toolbox.database.gui;

import static com.mathworks.toolbox.database.gui.DatabaseToolUtils.getResourceString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class DataPreviewTest {

    // The message the panel shows, or null when none is on it
    private static String shown(DataPreview preview) {
        JLabel info = (JLabel) ComponentFinder.find(preview, "DataPreview.infoMessage");
        return info == null ? null : info.getText();
    }

    @Test
    void aFailedQueryShowsItsErrorAfterLoadingOrAPreview() {
        DataPreview preview = new DataPreview();
        preview.updateDisplay();
        preview.updateDisplay((Vector) null);
        assertEquals(getResourceString("noPreview_error"), shown(preview));

        preview.updateDisplay(new Vector<Object>(Arrays.asList(1, new Object[][] {{"a"}}, new String[] {"s"})));
        assertNull(shown(preview));
        preview.updateDisplay((Vector) null);
        assertEquals(getResourceString("noPreview_error"), shown(preview));
    }
}
