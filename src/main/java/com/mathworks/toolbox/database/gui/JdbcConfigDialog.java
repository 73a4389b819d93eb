/*
 * Collects a name, a driver class and a URL in a modal dialog and hands them to the host for
 * saving. The driver combo box lists the class names of the JDBC drivers that DriverManager
 * reports, and it is editable so that another class can be typed. Save rejects any field left
 * blank after trimming. Otherwise it runs the host function on the MATLAB thread through a
 * MatlabWorker and, back on the event dispatch thread, shows an error or disposes the dialog.
 * Cancel and the window's close button dispose it without saving.
 */
package com.mathworks.toolbox.database.gui;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Dialog that adds a JDBC data source to the host's data sources: a name, a driver class and a
 * URL. The login dialog lists it from then on.
 */
public class JdbcConfigDialog {
    /**
     * Parent of the dialog, and the window it is centred on.
     */
    private MJFrame owner;

    public JdbcConfigDialog(MJFrame owner) {
        this.owner = owner;
    }

    /**
     * Shows the dialog, which is modal, so this returns once it is closed. The driver is chosen
     * from the drivers DriverManager has loaded, or typed.
     */
    public void setAllJdbc() {
        // The third argument makes the dialog modal, so the setVisible call at the end blocks
        // until the dialog is disposed.
        final MJDialog dialog = new MJDialog(owner,
                DatabaseToolUtils.getResourceString("jdbcDialog_title"), true);
        dialog.setName("jdbcDialog");
        // Closing the window disposes it just as Cancel does, which ends the modal wait.
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setResizable(false);

        // When no driver is registered the list stays empty, and the driver class must be typed.
        Vector<String> drivers = new Vector<String>();
        Enumeration<Driver> loaded = DriverManager.getDrivers();
        while (loaded.hasMoreElements()) {
            drivers.add(loaded.nextElement().getClass().getName());
        }
        final MJTextField nameInput = new MJTextField();
        nameInput.setName("jdbcDialog:name");
        nameInput.setColumns(25);
        // Because the box is editable, getSelectedItem returns the typed text as well as a listed
        // class.
        final MJComboBox driverInput = new MJComboBox(drivers.toArray());
        driverInput.setName("jdbcDialog:driverCombo");
        driverInput.setEditable(true);
        final MJTextField urlInput = new MJTextField();
        urlInput.setName("jdbcDialog:url");
        urlInput.setColumns(25);

        // Three rows of label and input; the labels and inputs arrays below must stay in the same
        // order.
        MJPanel fieldPanel = new MJPanel(new MGridLayout(3, 2, 20, 10));
        String[] labels = {"jdbcName_label", "jdbcDriver_label", "jdbcUrl_label"};
        JComponent[] inputs = {nameInput, driverInput, urlInput};
        for (int i = 0; i < labels.length; i++) {
            MJLabel label = new MJLabel(DatabaseToolUtils.getResourceString(labels[i]),
                    SwingConstants.TRAILING);
            label.setLabelFor(inputs[i]);
            fieldPanel.add(label);
            fieldPanel.add(inputs[i]);
        }

        MJButton saveButton = new MJButton(DatabaseToolUtils.getResourceString("saveButton_title"));
        saveButton.setName("jdbcDialog.save");
        MJButton cancelButton = new MJButton(
                DatabaseToolUtils.getResourceString("cancelButton_title"));
        cancelButton.setName("jdbcDialog.cancel");

        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final String name = nameInput.getText().trim();
                Object driverItem = driverInput.getSelectedItem();
                // A null item means nothing was chosen or typed; it becomes "" and counts as
                // missing. For example, "  " typed as a name trims to "" and the error is shown.
                final String driver = driverItem == null ? "" : driverItem.toString().trim();
                final String url = urlInput.getText().trim();
                if (name.isEmpty() || driver.isEmpty() || url.isEmpty()) {
                    MJOptionPane.showMessageDialog(dialog,
                            DatabaseToolUtils.getResourceString("jdbcMissingField_error"),
                            DatabaseToolUtils.getResourceString("jdbcDialog_title"),
                            JOptionPane.ERROR_MESSAGE);
                    // Returning leaves the dialog open with the entered values.
                    return;
                }
                // The host saves the data source in its data-source file.
                MatlabWorker saveWorker = new MatlabWorker() {
                    @Override
                    public Object runOnMatlabThread() throws Exception {
                        // A failure from the host is caught and returned as the result rather than
                        // thrown, so the callback below can tell it from success, where null is
                        // returned.
                        try {
                            // The last argument asks for no output values.
                            feval("database.internal.setJdbcParams",
                                    new Object[] {name, driver, url}, 0);
                        } catch (Exception e) {
                            return e;
                        }
                        return null;
                    }

                    @Override
                    public void runOnAWTEventDispatchThread(Object result) {
                        // The dialog stays open after an error, so the entry can be mended.
                        if (result instanceof Exception) {
                            MJOptionPane.showMessageDialog(dialog,
                                    ((Exception) result).getMessage(),
                                    DatabaseToolUtils.getResourceString("jdbcSaveError_title"),
                                    JOptionPane.ERROR_MESSAGE);
                        } else {
                            dialog.dispose();
                        }
                    }
                };
                // The dialog is disposed only in the callback, after the save has succeeded.
                saveWorker.start();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });

        MJPanel buttonPanel = new MJPanel(new MGridLayout(1, 2, 10, 0));
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        MJPanel bottomPanel = new MJPanel(new BorderLayout());
        bottomPanel.add(buttonPanel, BorderLayout.EAST);
        MJPanel topPanel = new MJPanel(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        topPanel.add(fieldPanel, BorderLayout.CENTER);
        topPanel.add(bottomPanel, BorderLayout.SOUTH);
        // Leaves a 20 pixel gap between the fields and the buttons.
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
        dialog.getContentPane().add(topPanel);
        // The dialog is packed first, so that its size is known when it is centred on the owner.
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }
}
