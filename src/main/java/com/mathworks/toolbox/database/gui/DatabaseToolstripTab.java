package com.mathworks.toolbox.database.gui;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSSplitButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The toolstrip tab of the Database Exploration window: the connect button, the conditions panel,
 * the return format and the Import split button with its menu.
 */
public class DatabaseToolstripTab extends ToolstripTab {

    private static final String[] RETURN_FORMATS = {"cellarray", "numeric", "structure", "table"};

    private TSButton connectButton;
    private JPopupMenu connectMenu;
    private QueryConditionsListPanel queryConditionsListPanel;
    private MJComboBox dataReturnFormat;
    private TSSplitButton importButton;
    private JMenuItem importItem;
    private JMenuItem queryEditorItem;
    private JMenuItem generateScriptItem;

    public DatabaseToolstripTab() {
        super("dbtoolstrip", DatabaseToolUtils.getResourceString("toolstripTab_title"));

        // Connection: the connect button drops down its menu
        connectMenu = new JPopupMenu();
        setConnectPopdownMenu(null, null);
        connectButton = new TSButton(DatabaseToolUtils.getResourceString("connectButton_title"));
        connectButton.setName("DatabaseToolstripTab.connect");
        connectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                connectMenu.show(connectButton, 0, connectButton.getHeight());
            }
        });
        MJPanel connectSection = createSection("connectSection_title");
        connectSection.add(connectButton);

        // Conditions
        queryConditionsListPanel = new QueryConditionsListPanel();
        MJPanel conditionsSection = createSection("conditionsSection_title");
        conditionsSection.add(queryConditionsListPanel);

        // Import: the return format, and the split button whose main click imports and whose
        // menu also opens the query in the editor or generates a script
        dataReturnFormat = new MJComboBox(RETURN_FORMATS);
        dataReturnFormat.setName("DatabaseToolstripTab.returnFormat");
        MJLabel returnFormatLabel = new MJLabel(DatabaseToolUtils.getResourceString("returnFormat_label"));
        returnFormatLabel.setLabelFor(dataReturnFormat);
        importItem = new JMenuItem(DatabaseToolUtils.getResourceString("importItem_title"));
        queryEditorItem = new JMenuItem(DatabaseToolUtils.getResourceString("queryEditorItem_title"));
        generateScriptItem = new JMenuItem(DatabaseToolUtils.getResourceString("generateScriptItem_title"));
        JPopupMenu importMenu = new JPopupMenu();
        importMenu.add(importItem);
        importMenu.add(queryEditorItem);
        importMenu.add(generateScriptItem);
        importButton = new TSSplitButton(DatabaseToolUtils.getResourceString("importButton_title"));
        importButton.setName("DatabaseToolstripTab.import");
        importButton.setPopupMenu(importMenu);
        MJPanel formatPanel = new MJPanel(new BorderLayout());
        formatPanel.add(returnFormatLabel, BorderLayout.NORTH);
        formatPanel.add(dataReturnFormat, BorderLayout.CENTER);
        MJPanel importSection = createSection("importSection_title");
        importSection.add(formatPanel);
        importSection.add(importButton);

        add(connectSection);
        add(conditionsSection);
        add(importSection);

        // Nothing to import before a query has run
        setEnabled(false);
    }

    public QueryConditionsListPanel getQueryConditionsListPanel() {
        return queryConditionsListPanel;
    }

    /**
     * @return the chosen return format: cellarray, numeric, structure or table
     */
    public String getDataReturnFormat() {
        return (String) dataReturnFormat.getSelectedItem();
    }

    public TSSplitButton getImportButton() {
        return importButton;
    }

    public JMenuItem getImportItem() {
        return importItem;
    }

    public JMenuItem getQueryEditorItem() {
        return queryEditorItem;
    }

    public JMenuItem getGenerateScriptItem() {
        return generateScriptItem;
    }

    /**
     * Enables or disables the Import button and the items of its menu.
     */
    public void setEnabled(boolean enabled) {
        importButton.setEnabled(enabled);
        importItem.setEnabled(enabled);
        queryEditorItem.setEnabled(enabled);
        generateScriptItem.setEnabled(enabled);
    }

    /**
     * Sets the connect menu to show the current connection and to offer a new connection, with
     * this data source and user name filled in, and the JDBC data source configuration. With no
     * data source (a client not connected) it shows no current connection and the login dialog
     * opens empty.
     */
    public void setConnectPopdownMenu(String dataSourceName, String username) {
        connectMenu.removeAll();
        final Vector<String> conn = new Vector<String>();
        if (dataSourceName != null) {
            String current = DatabaseToolUtils.getResourceString("connectedTo_label") + " " + dataSourceName;
            if (username != null && username.length() > 0) {
                current += " (" + username + ")";
            }
            JMenuItem currentItem = new JMenuItem(current);
            currentItem.setEnabled(false);
            connectMenu.add(currentItem);
            connectMenu.addSeparator();
            conn.add(dataSourceName);
            conn.add(username);
        }
        JMenuItem newConnectionItem = new JMenuItem(DatabaseToolUtils.getResourceString("newConnection_item"));
        newConnectionItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                DataAccess.openLoginDialog(conn);
            }
        });
        JMenuItem jdbcItem = new JMenuItem(DatabaseToolUtils.getResourceString("configureJdbc_item"));
        jdbcItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                DataAccess.openJdbcDialog();
            }
        });
        connectMenu.add(newConnectionItem);
        connectMenu.add(jdbcItem);
    }

    // A titled group of controls on the tab
    private static MJPanel createSection(String titleKey) {
        MJPanel section = new MJPanel(new FlowLayout(FlowLayout.LEADING));
        section.setBorder(BorderFactory.createTitledBorder(DatabaseToolUtils.getResourceString(titleKey)));
        return section;
    }
}
