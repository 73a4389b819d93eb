package com.mathworks.toolbox.database.gui;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabLanguage;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationListener;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.plaf.TSLookAndFeel;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.text.matlab.comment.CommentWrappingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Hosts all the Database Exploration window components, GUI component 
 * definitions, and registers listeners for all the controls/components
 */
public class DatabaseToolClient extends DTClientBase
{
    private DatabaseToolstripTab dbToolstripTab;        // Reference to the Toolstrip
    private DataAccess dataAccess;
    private QueryBuilder queryBuilder;
    private DatabaseBrowser databaseBrowser;
    private DataPreview dataPreview;
    private MJSplitPane displayPane;
    
    
    // Maintains a count of the unique naming of the clients
    private static Hashtable<String, Integer> dsNameCount = null;
    
    // Keep track of whether we have some unapplied conditions that needs to be applied during importData()
    boolean unappliedConditionExistsDuringImport = false;
    
    // Constructor 
    private DatabaseToolClient()
    {
        // Build out the tab
    	setLayout(new BorderLayout());
        setName("DatabaseToolClient");
        setGroup(DatabaseToolGroup.getInstance());
        // Several clients can be open at once, one per connection, and each gets its own
        // DataAccess, browser, preview and query builder. The constructor is private, so
        // openClient is the only place instances are made.
        setMultipleInstances(true); // allow multiple instances of this client so that we can have more than one connection
        setPermitUserUndock(false);
        setDontReopen(true);
        
        // Add a listener so that when this client is closed we call cleanup()
        final Desktop dt = MatlabDesktopServices.getDesktop();
        if (dt != null) {
            // The listener removes itself before calling cleanup(), so cleanup() runs at most once
            // for each client, on its first close.
            dt.addClientListener(this, new DTClientAdapter() {
                @Override
                public void clientClosed(final DTClientEvent event) {
                    dt.removeClientListener(this);
                    cleanup();
                }              
            });
        }
    }
    
    /*
     Builds the UI of the client; dataAccess must be assigned before this is called
     */
    private void build(final Desktop desktop)
    {
     	// 1. Install the Look and Feel
    	TSLookAndFeel.install();
    	
        // 2. Build the toolstrip tab
        dbToolstripTab = new DatabaseToolstripTab();
        // With no desktop, or a desktop that does not use the toolstrip, the same tab is placed in
        // a toolstrip embedded at the top of this client.
        if (desktop != null && desktop.useToolstrip()) {
            setToolstripTabs(new ToolstripTab[]{ dbToolstripTab });            
        } 
        else {
            // create a MJPanel (extension of JPanel) so that we can set the focus cycle root as false
            MJPanel panel = new MJPanel(new BorderLayout());
            panel.setFocusCycleRoot(false);
            
            DefaultToolstrip toolstrip = new DefaultToolstrip();
            toolstrip.getModel().add(dbToolstripTab);
            panel.add(toolstrip.getComponent(), BorderLayout.NORTH);
            
            // The embedded toolstrip holds only this one tab. It is selected by name, the tab row
            // is hidden and the strip cannot be collapsed.
            toolstrip.setCurrentTab("dbtoolstrip");
            toolstrip.setAttribute(Toolstrip.COLLAPSABLE, false);
            toolstrip.setAttribute(Toolstrip.NO_TABS, true);
            
            add(panel, BorderLayout.NORTH);
        }

        // 3. build the DatabaseBrowser
        this.databaseBrowser = new DatabaseBrowser(); 
        
        // 4. build the DataPreview
        this.dataPreview = new DataPreview();
        
        // 5. build the QueryBuilder
        this.queryBuilder = new QueryBuilder();
        
        // 6. Build the displayPane(split) & add databaseBrowser(left of split) and dataPreview (right of split)
        displayPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, databaseBrowser, dataPreview);
        // The browser takes the left quarter of the split and the preview takes the rest.
        displayPane.setDividerLocation(0.25);  
      
        // 7. If the dataAccess was constructed passed a valid connection, display this information
        if (dataAccess.isConnected()){
            // An unconnected client leaves the browser and preview empty here. openClient fills
            // them later through buildDisplayPane() when it binds a connected DataAccess to this
            // client.
            buildDisplayPane();
        }
        
        add(displayPane,BorderLayout.CENTER);
    }
    
    /*
     Method buildDisplayPane: displays information in DataBrowser and DataPreview based on the dataAccess passed to the client
     */
    public void buildDisplayPane()
    {
        // Get the required data for the DatabaseBrowser Panel
        Object catCol = dataAccess.getCatSchemaData();
        // Each call registers a new set of listeners on the same tree, buttons and panels, so this
        // must run only once per client. build() calls it only when dataAccess is already
        // connected. openClient calls it only for a client that is still unconnected.
        Hashtable tabCol = dataAccess.getTableColData();
        FileLocation location = dataAccess.getCurrentLocation();
        databaseBrowser.updateDisplay(catCol, tabCol, location);
        
        // Add a mouse listener to the JTree - pushes the selected tables to QueryBuilder
        final MouseAdapter ma = new MouseAdapter()
        {
            // Table paths selected so far
            private ArrayList<TreePath> currentSelection = new ArrayList<TreePath>();

            // Every path out of this handler must restore the default cursor and hide the glass
            // pane. If a new return is added without doing both, the window stays in the busy
            // state.
            @Override public void mouseClicked(MouseEvent e)   
            {
                // Start Busy Indicator
                final RootPaneContainer topWin = (RootPaneContainer)getTopLevelAncestor();
                topWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                topWin.getGlassPane().setVisible(true);
                
                ArrayList<TreePath> tablesToSelect = new ArrayList<TreePath>();
                ArrayList<TreePath> tablesToDeselect = new ArrayList<TreePath>();
                
                boolean canDisplayPreview = false;
                
                // Get the path where the event occurred
                final MJTree tree = (MJTree) e.getSource();
                final TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
                
                // Check for null path
                if (selPath == null) {
                    // The click fell outside any row, so nothing is selected or changed.
                    topWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    topWin.getGlassPane().setVisible(false);
                    return;
                }
                else {
                    // Get the TableColTreeNode based on the event to see if there's a condition defined on a table
                    // before deselection
                    TableColTreeNode myNode;
                    Object lastP = selPath.getLastPathComponent();
                    // Only tree nodes that carry a TableColTreeNode are handled. Any other click
                    // just ends the busy indicator.
                    if(lastP != null && lastP instanceof DefaultMutableTreeNode) {
                        DefaultMutableTreeNode clickedNode = (DefaultMutableTreeNode) selPath.getLastPathComponent();
                        Object userObject = clickedNode.getUserObject();

                        if (userObject != null && userObject instanceof TableColTreeNode) {
                            myNode = (TableColTreeNode) userObject;

                            // Stop the running query if it exists
                            if (dataAccess.getQueryRunner() != null && !dataAccess.getQueryRunner().isDone()) {
                                // cancel(true) interrupts the worker of the previous preview query
                                // before the selection changes.
                                dataAccess.getQueryRunner().cancel(true);
                            }
                            
                            // Leaves are column nodes and non-leaf nodes are tables. The !isColumn
                            // branch below therefore handles clicks on tables, and the else branch
                            // handles clicks on columns.
                            boolean isColumn = (clickedNode.isLeaf());

                            // Detect if ctrl is being pressed
                            boolean ctrlDown = ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK);

                            if (!isColumn) { // a table node was clicked
                                DefaultMutableTreeNode treeNode;
                                if (ctrlDown) { // if ctrl is pressed (less complicated mode)
                                    if (myNode.isSelected()) {
                                        // A table that still has a query condition cannot be
                                        // deselected. The error is shown and the handler leaves
                                        // before any selection is touched.
                                        if (dbToolstripTab.getQueryConditionsListPanel().isConditionEnteredOnTable(myNode.getText())) {
                                            MJOptionPane.showMessageDialog(new JFrame(), DatabaseToolUtils.getResourceString("conditionForRemovedTable_message"), DatabaseToolUtils.getResourceString("conditionForRemovedTable_title"), JOptionPane.ERROR_MESSAGE);
                                            topWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));// End Busy Indicator
                                            topWin.getGlassPane().setVisible(false);
                                            return;
                                        }
                                        tablesToDeselect.add(selPath);
                                        // Ctrl-click toggles only the clicked table and leaves the
                                        // rest of the selection as it was.
                                        myNode.setCtrlClicked(false);
                                    }
                                    else {
                                        tablesToSelect.add(selPath);
                                        myNode.setCtrlClicked(true);
                                    }
                                }
                                else { // Allow for multiple continuous (pressed) deselection (more complicated mode)
                                    if (myNode.isSelected()) {
                                        if (dbToolstripTab.getQueryConditionsListPanel().isConditionEnteredOnTable(myNode.getText())) {
                                            MJOptionPane.showMessageDialog(new JFrame(), DatabaseToolUtils.getResourceString("conditionForRemovedTable_message"), DatabaseToolUtils.getResourceString("conditionForRemovedTable_title"), JOptionPane.ERROR_MESSAGE);
                                            topWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); // End Busy Indicator
                                            topWin.getGlassPane().setVisible(false);
                                            return;
                                        }
                                        tablesToDeselect.add(selPath);
                                    }
                                    else {
                                        tablesToSelect.add(selPath);
                                    }

                                    // A plain click on a table deselects every other table
                                    // recorded so far, unless a condition is entered on it. Tables
                                    // with conditions stay selected.
                                    for (TreePath path : currentSelection) {
                                        treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
                                        if (!treeNode.isLeaf() && !dbToolstripTab.getQueryConditionsListPanel().isConditionEnteredOnTable(((TableColTreeNode) treeNode.getUserObject()).getText())) {
                                            if (selPath != path) {
                                                tablesToDeselect.add(path);
                                            }
                                        }
                                    }
                                }

                                // Keep track of the tableTreePaths selected in this run - most general implementation 
                                // (i.e., includes: cltr-click -> click + remove cltr-clicked -> etc....)
                                for (TreePath path : tablesToSelect) {
                                    // currentSelection only ever grows and is never cleared,
                                    // including across navigation. A deselected table stays
                                    // listed, so later clicks check it again. The contains() test
                                    // keeps duplicates out.
                                    if (!currentSelection.contains(path)) {
                                        currentSelection.add(path);
                                    }
                                }
                            }
                            else {
                                // Clicking a column selects it and deselects every condition-free
                                // table recorded earlier. Only the table owning the column remains
                                // in play.
                                tablesToSelect.add(selPath);
                                for (TreePath path : currentSelection) {
                                    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
                                    if (!treeNode.isLeaf() && !dbToolstripTab.getQueryConditionsListPanel().isConditionEnteredOnTable(((TableColTreeNode) treeNode.getUserObject()).getText())) {
                                        tablesToDeselect.add(path);
                                    }
                                }
                                // Keep track of the table of the clicked column
                                if (!currentSelection.contains(selPath.getParentPath())) {
                                    // The parent path of a column is its table, so the table is
                                    // what gets recorded.
                                    currentSelection.add(selPath.getParentPath());
                                }
                            }

                            // Apply the selection changes to the tree
                            databaseBrowser.setSelection(tablesToSelect, tablesToDeselect);

                            // Get the table selection    
                            ArrayList<DatabaseTable> tableSelection = databaseBrowser.getSelection(dataAccess.getCurrentCatalog(), dataAccess.getCurrentSchema(), dataAccess.getIdentifierQuote());

                            // A preview needs at least one selected table that has at least one
                            // selected column. Selecting tables alone does not run a query.
                            for (DatabaseTable tab : tableSelection) {
                                if (tab.getColumns().length > 0) {
                                    canDisplayPreview = true;
                                    break;
                                }
                            }

                            // Update the query conditions panel
                            if(tableSelection.size() == 0) {
                                // When no table is selected at all, the preview, import,
                                // conditions and criteria are all reset together.
                                dataPreview.removePreview(); // so that we are ready for the next input in DataPreview, irrespective of whether DataImportEnabled or not
                                dbToolstripTab.setEnabled(false); // Data cannot be imported
                                dbToolstripTab.getQueryConditionsListPanel().removeAllConditions();
                                queryBuilder.clearCriteria(); // clear everything in querybuilder too
                            }
                            else {
                                // The conditions panel is offered every column of the selected
                                // tables, not only the selected columns.
                                ArrayList<DatabaseTable> allColumns = dataAccess.getAllColumns(tableSelection);
                                dbToolstripTab.getQueryConditionsListPanel().updateDisplay(allColumns);

                                if (canDisplayPreview) {  // i.e., at least one selected table has columns selected
                                    // Get the columns of the selected table
                                    ArrayList<DatabaseTable> selectedColumnData = databaseBrowser.getSelectedColumnData();

                                    // Set the product name before create select query
                                    Connection conn;
                                    try {
                                        // The product name is read from the connection metadata.
                                        // If there is no connection object, or the metadata call
                                        // throws, "Unknown" is used instead.
                                        conn = dataAccess.getDbConn().getConnectionObject();
                                        if (conn != null) {
                                            DatabaseMetaData dbmd = dataAccess.getDbConn().getConnectionObject().getMetaData();
                                            String productName = dbmd.getDatabaseProductName();
                                            queryBuilder.setProductName(productName);
                                        }
                                        else {
                                            queryBuilder.setProductName("Unknown");
                                        }
                                    }
                                    catch (SQLException ex) {
                                        queryBuilder.setProductName("Unknown");
                                    }

                                    // Add these columns to the QueryBuilder
                                    queryBuilder.setSelection(tableSelection);
                                    queryBuilder.setSelectedColumns(selectedColumnData);

                                    // Two or more tables without a join produce no query. The
                                    // preview shows a notice and import stays disabled.
                                    if (tableSelection.size() > 1 && !queryBuilder.doesJoinExist()) {
                                        dataPreview.removePreview();
                                        dataPreview.updateDisplay(DatabaseToolUtils.getResourceString("noJoin_info"));
                                        dbToolstripTab.setEnabled(false);

                                        topWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));// End Busy Indicator
                                        topWin.getGlassPane().setVisible(false);
                                        return;
                                    }
                                    else {
                                        // Create the SQL statement and run it
                                        String query = queryBuilder.createSelectQuery();
                                        dataAccess.setSelectQuery(query);
                                        dataAccess.runQuery();
                                        // Import stays disabled until the query worker reports
                                        // DONE and returns a non-zero row count.
                                        dbToolstripTab.setEnabled(false); // Import disabled when new query running.
                                        dataAccess.getQueryRunner().addPropertyChangeListener(new PropertyChangeListener()
                                        {
                                            @Override
                                            public void propertyChange(PropertyChangeEvent evt) {
                                                if ("state".equals(evt.getPropertyName())
                                                        && SwingWorker.StateValue.DONE == evt.getNewValue()) {
                                                    final Vector tableData = dataAccess.getTableData();
                                                    if (tableData != null) {
                                                        dataPreview.updateDisplay(tableData);
                                                        // Vector[0] should specify the number of records to be imported
                                                        if ((Integer) tableData.elementAt(0) != 0) {
                                                            dbToolstripTab.setEnabled(true); // allow import;
                                                        }
                                                    } else {
                                                        dataPreview.updateDisplay(DatabaseToolUtils.getResourceString("noPreview_title"));
                                                        dbToolstripTab.setEnabled(false);
                                                    }
                                                }
                                            }
                                        });
                                        // The loading display is shown right away. The listener
                                        // replaces it when the worker finishes.
                                        dataPreview.updateDisplay(); // Display loading
                                    }
                                }
                                else {
                                    dataPreview.removePreview();
                                    dbToolstripTab.setEnabled(false);
                                }
                            }
                            topWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); // End Busy Indicator
                            topWin.getGlassPane().setVisible(false);
                        }
                        else {
                            topWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); // End Busy Indicator
                            topWin.getGlassPane().setVisible(false);
                        }
                    }
                    else {
                        topWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); // End Busy Indicator
                        topWin.getGlassPane().setVisible(false);
                    }
                }
            }
        };
        
        // The mouse listener is attached only when the browser has built a tree.
        if (databaseBrowser.getTree() != null) { // the tree may not exist
			databaseBrowser.getTree().addMouseListener(ma);
		}

        // Add a NavigationListener to the DB Browser (scopeBrowser)
        final NavigationListener fl = new NavigationListener()
        {
            @Override
            public void navigationChange(FileLocation oldLocation, FileLocation newLocation) {
                // Remove selection from the current node for the node to be sure to be deselected when it is inserted 
                databaseBrowser.clearSelection();
                
                // Remove the mouse listener to safeguard the changes happening during this function call
                if (databaseBrowser.getTree() != null) { // the tree may not exist
					// The tree is rebuilt for the new location. The mouse listener is detached
					// meanwhile so that clicks cannot act on a tree that is only half built.
					databaseBrowser.getTree().removeMouseListener(ma);
				}
                
                // Clean up the preview
                dataPreview.removePreview();
                // clear the panels, combo boxes on the toolstrip
                dbToolstripTab.setEnabled(false);
                // Remove all prerequisite conditions from the panel
                dbToolstripTab.getQueryConditionsListPanel().removeAllConditions();
                queryBuilder.clearCriteria(); // clear everything in querybuilder too
                
                // There is a change in location
                dataAccess.setCurrentCatSchema(newLocation);
                // The table and column data is fetched again after the current catalog and schema
                // are switched to the new location.
                Hashtable tabCol = dataAccess.getTableColData();
                databaseBrowser.buildTree(tabCol);    
                
                // Add the mouse listener to the JTree 
                if (databaseBrowser.getTree() != null) { // the tree may not exist
					// The same adapter instance is reattached, so its currentSelection list
					// carries over to the new tree.
					databaseBrowser.getTree().addMouseListener(ma);
				}
            }

            @Override
            public void searchStarted(SearchCriteria searchCriteria) {
            }
            
            @Override
            public void searchEnded() {
            }
        };
        
        databaseBrowser.setNavigationListener(fl);
        
        // Display no preview
        dataPreview.updateDisplay(DatabaseToolUtils.getResourceString("noPreviewConnected_info"));
        
        // Add an action listener to the closeButton 
        dataPreview.getCloseButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Clean everything
                databaseBrowser.clearSelection();
                dataPreview.removePreview();
                dataPreview.clearVariableName();
                // clear the panels, combo boxes, etc.
                dbToolstripTab.setEnabled(false);
                // Remove all prerequisite conditions from the panel
                dbToolstripTab.getQueryConditionsListPanel().removeAllConditions();
                queryBuilder.clearCriteria(); // clear everything in querybuilder too
            }
        });
        
        // Add a listener to the QueryConditionsListPanel to get events when Apply button is pressed
        dbToolstripTab.getQueryConditionsListPanel().addQueryConditionListener(new QueryConditionListener()
        {
            @Override
            public void conditionEntered(ArrayList<QueryCondition> cs) {
                // Stop the running query if it exists
                if (dataAccess.getQueryRunner() != null && !dataAccess.getQueryRunner().isDone()) {
                    dataAccess.getQueryRunner().cancel(true);
                }
                // There is a change in criteria
                if (cs != null && cs.size() > 0) {
                    // A null or empty condition list clears the criteria rather than setting an
                    // empty set.
                    queryBuilder.setCriteria(cs);
                } 
                else {
                    queryBuilder.clearCriteria();
                }

                // Get the column and table selection    
                ArrayList<DatabaseTable> tableSelection = databaseBrowser.getSelection(dataAccess.getCurrentCatalog(), dataAccess.getCurrentSchema(), dataAccess.getIdentifierQuote());
                boolean canDisplayPreview = false;
                for (DatabaseTable tab : tableSelection) {
                    if (tab.getColumns().length > 0) {
                        canDisplayPreview = true;
                        break;
                    }
                }

                // So that the incorrect preview is not displayed
                if (!canDisplayPreview) {
                    // With no selected columns the criteria are stored but no query runs. This
                    // leaves the current preview in place.
                    return;
                }
                
                // Make sure there is a join between the selected tables
                if(!queryBuilder.doesJoinExist()) {
                    // This handler checks the join even when only one table is selected.
                    dataPreview.removePreview();
                    dataPreview.updateDisplay(DatabaseToolUtils.getResourceString("noJoin_info"));
                    dbToolstripTab.setEnabled(false); // Data cannot be imported
                    return;
                }

                // Create the SQL statement and run it
                String query = queryBuilder.createSelectQuery();
                dataAccess.setSelectQuery(query);
                // The new query replaces any previous one. Import is re-enabled only from the DONE
                // handler below.
                dataAccess.runQuery();
                dbToolstripTab.setEnabled(false); // Import disabled when new query running.
                dataAccess.getQueryRunner().addPropertyChangeListener(new PropertyChangeListener() 
                {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        if ("state".equals(evt.getPropertyName()) && SwingWorker.StateValue.DONE == evt.getNewValue()) {
                            final Vector tableData = dataAccess.getTableData();
                            if (tableData != null)
                            {
                                dataPreview.updateDisplay(tableData);
                                // Vector[0] should specify the number of records to be imported
                                int numRows = (Integer) tableData.elementAt(0);
                                if (numRows != 0)
                                {
                                    dbToolstripTab.setEnabled(true); // allow import
                                }
                                
                                // The import actions set this flag after pressing Enter on an
                                // unapplied condition. The import is then finished here, once the
                                // query with that condition has completed. The flag is cleared
                                // before import or the error dialog, so a later query does not
                                // import again.
                                if (unappliedConditionExistsDuringImport) {
                                    unappliedConditionExistsDuringImport = false; // disable as soon as possible so that other methods are not disturbed
                                    // Import needs a positive row count. A zero count shows the
                                    // no-data error instead.
                                    if (numRows > 0) {
                                        importData(dbToolstripTab.getImportButton());
                                    } else {
                                        MJOptionPane.showMessageDialog(new JFrame(), DatabaseToolUtils.getResourceString("noDataImport_message"), DatabaseToolUtils.getResourceString("importError_title"), JOptionPane.ERROR_MESSAGE); 
                                    }
                                }
                            }
                            else
                            {
                                dataPreview.updateDisplay(DatabaseToolUtils.getResourceString("noPreview_title"));
                                dbToolstripTab.setEnabled(false); // Data cannot be imported
                                
                                // If the query failed to produce data while an import was waiting
                                // on it, the user gets the no-data error rather than a silent
                                // stop.
                                if (unappliedConditionExistsDuringImport) {
                                    unappliedConditionExistsDuringImport = false; // disable as soon as possible so that other methods are not disturbed
                                    MJOptionPane.showMessageDialog(new JFrame(), DatabaseToolUtils.getResourceString("noDataImport_message"), DatabaseToolUtils.getResourceString("importError_title"), JOptionPane.ERROR_MESSAGE); 
                                }
                            }
                        }
                    }
                });
                
                dataPreview.updateDisplay(); // Display loading
            }
        });
        
        // Listen to the "Import Data" Button
        dbToolstripTab.getImportButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ae) {
                // The check and import are deferred to a later event, after the current button
                // event has been processed.
                EventQueue.invokeLater(new Runnable() 
                {
                    @Override
                    public void run() {
                        // Check if a potential unparsed condition is in the list
                        for (QueryConditionPanel condition : dbToolstripTab.getQueryConditionsListPanel().getQueryConditionPanelList()) {
                            if (!condition.isConditionEntered()) {
                                // Only a condition whose fourth item is a text field holding
                                // typed, unapplied text counts as pending.
                                if (condition.getFourthItem() instanceof JTextField) {
                                    final JTextField txt = (JTextField) condition.getFourthItem();
                                    if (txt.getText().length() > 0) {
                                        unappliedConditionExistsDuringImport = true;
                                        // Only the first pending condition is submitted. The
                                        // import then waits for the conditionEntered query to
                                        // finish instead of running here.
                                        txt.dispatchEvent(new KeyEvent(txt, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_ENTER, '\n'));
                                        break; // will trigger queryconditionlistener
                                    }
                                }
                            }
                        }
                        
                        // With no pending condition, the import runs at once and uses the clicked
                        // split button as the anchor for the popup.
                        if (!unappliedConditionExistsDuringImport) {
                            importData((TSSplitButton) ae.getSource());
                        }
                    }
                });
            }
        });
        
        // This does the same pending-condition check as the import button, but synchronously. The
        // import button is passed as the anchor for the acknowledgement popup.
        dbToolstripTab.getImportItem().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Check if a potential unparsed condition is in the list
                for (QueryConditionPanel condition : dbToolstripTab.getQueryConditionsListPanel().getQueryConditionPanelList()) {
                    if (!condition.isConditionEntered()) {
                        if (condition.getFourthItem() instanceof JTextField) {
                            final JTextField txt = (JTextField) condition.getFourthItem();
                            if (txt.getText().length() > 0) {
                                unappliedConditionExistsDuringImport = true;
                                txt.dispatchEvent(new KeyEvent(txt, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_ENTER, '\n'));
                                break; // will trigger queryconditionlistener
                            }
                            
                        }
                    }
                }
                
                if (!unappliedConditionExistsDuringImport) {
                    importData(dbToolstripTab.getImportButton());
                }
            }
        });
        
        // Listen to the "Open SQL Query in Editor" Button
        dbToolstripTab.getQueryEditorItem().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae) {
                String query = queryBuilder.getSelectQuery();
                openEditor(query);
            }
        });

        // Listen to the "Generate MATLAB Script" Button
        dbToolstripTab.getGenerateScriptItem().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae) {
                CodeGenerator cg = new CodeGenerator(dataAccess.getDbConn(),queryBuilder.getSelectQuery(),dbToolstripTab.getDataReturnFormat(),dataPreview.getVariableName());
                String code = cg.generateScript();
                openEditor(code);
            }
        });
    }
    
    /*
        Method private void openEditor: opens the code in a new MATLAB Editor
    */
    private void openEditor(String code) {
    	// This does nothing when MATLAB is not available or when there is no code, for example
    	// before any query has been built.
    	if (Matlab.isMatlabAvailable() && code != null) {
            Editor editor = MLEditorServices.getEditorApplication().newEditor(code);
            // The whole text is selected for wrapping and indenting. Afterwards the selection
            // collapses to offset 0, leaving the caret at the start.
            editor.getTextComponent().selectAll();
            // Word-Wrap the comments
            CommentWrappingUtils.wrapComments(editor.getTextComponent());
            editor.smartIndentContents();
            editor.getTextComponent().select(0, 0);
            editor.bringToFront();
    	}
	}

	/*
     Method private void importData(): imports data for SQL
     */
    private void importData(TSSplitButton curSource)
    {
        // Start Busy Indicator
        final RootPaneContainer pane = (RootPaneContainer)getTopLevelAncestor();
        // The busy indicator is set here. Every exit from the invalid-name check below must clear
        // it again.
        pane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        pane.getGlassPane().setVisible(true);
        
        // Import Data
        String query = queryBuilder.getSelectQuery();
        if (query != null && query.length() > 0)
        {
            String variableName = dataPreview.getVariableName();
            String returnFormat = dbToolstripTab.getDataReturnFormat();
            dataAccess.getRowCount();
            
            // An empty variable name falls back to "x".
            if (variableName.isEmpty()) {
                variableName = "x";
            } 
            // An invalid MATLAB name stops the import, shows the rejected name, ends the busy
            // indicator and returns focus to the name field.
            if(!MatlabLanguage.isValidVariableName(variableName)) {
               MJOptionPane.showMessageDialog(new JFrame(), DatabaseToolUtils.getResourceString("invalidVariable_message") + " " + variableName , DatabaseToolUtils.getResourceString("importError_title"), JOptionPane.ERROR_MESSAGE);
               pane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); // End Busy Indicator
               pane.getGlassPane().setVisible(false);
               dataPreview.setVariableNameInFocus();
               return;
            }
            
            // Create the Popup location
            Point loc = new Point(0,curSource.getHeight());
            // The point (0, height) in the button's coordinates is its lower-left corner. For a
            // button 30 pixels high at screen position (100, 50), the popup appears at (100, 80).
            SwingUtilities.convertPointToScreen(loc, curSource);
            // The window that holds the preview table must be a Frame, or this cast fails.
            final FadingAcknowledgementWindow acknowledgementWindow = new FadingAcknowledgementWindow((Frame) SwingUtilities.getWindowAncestor(dataPreview.getTable()));   
            acknowledgementWindow.setLocation(loc);
            
            dataAccess.importData(query, variableName, returnFormat, acknowledgementWindow);
            dataPreview.setVariableNameInFocus();
        } else {
            return;
        }
     }
    
    /*
     * Method openClient: opens a client for the given DataAccess, reusing a not connected client if one exists
     */
    private static void openClient(DataAccess da) 
    {
    	final Desktop desktop = MatlabDesktopServices.getDesktop();
    	if (null != desktop) {
            // First find the right name
            String newName = da.getDataSourceName();
            String clientName = newName;
            
            // The not-connected title always restarts its count. So does any data source name that
            // has no client in the group yet. The base name is then used unchanged.
            if (newName.equals(DatabaseToolUtils.getResourceString("notConnectedClient_title")) || (!desktop.hasClient(newName, DatabaseToolGroup.DATABASETOOLGROUPNAME))) {  // if there is no client with the same name
                    // create a unique name 
                    if (dsNameCount == null) {
                        // The counts are static, so they are shared by all clients. They are
                        // created on first use and only touched on the event dispatch thread
                        // through open().
                        dsNameCount = new Hashtable<String, Integer>();
                    }
                    dsNameCount.put(newName, 1);

            } else {
                    // add to the dsNameCount, a new number
                    int count = dsNameCount.get(newName);
                    count++;
                    dsNameCount.put(newName, count); // update the new count
                    // Each further client for a name already open gets a numeric suffix. With
                    // "MyDS" open, the next client is titled "MyDS_2" and the one after that
                    // "MyDS_3".
                    clientName = newName + "_" + Integer.toString(count);
            }

            // Reuse an existing client that is not connected
            for (Component c : desktop.getGroupMembers(DatabaseToolGroup.DATABASETOOLGROUPNAME)) 
            {	
                 // The first unconnected client in the group is reused rather than a new one being
                 // opened. The name count has already been bumped at this point, even if the login
                 // dialog is all that happens.
                 if(c instanceof DatabaseToolClient) 
                 {	
                     // if no datasource has been selected, then just display the connection GUI to select a new datasource
                     if(((DatabaseToolClient)c).dataAccess.isConnected() == false) 
                     {
                         // An unconnected request cannot fill an unconnected client, so only the
                         // login dialog opens.
                         if(da.isConnected() == false) 
                         {
                             DataAccess.openLoginDialog(new Vector());
                         }
                         else 
                         {
                             ((DatabaseToolClient)c).dataAccess = da; // assign the new dataAccess
                             ((DatabaseToolClient)c).setTitle(clientName); // update the title
                             ((DatabaseToolClient)c).buildDisplayPane();
                             // Update the connection status in the Toolstrip
                             ((DatabaseToolClient)c).dbToolstripTab.setConnectPopdownMenu(da.getDataSourceName(), da.getUsername());
                             // Remove the not connected entry from dsNameCount
                             dsNameCount.remove(DatabaseToolUtils.getResourceString("notConnectedClient_title"));
                         }
                         // Reusing a client, or opening the login dialog, ends the call without
                         // creating a new client.
                         return;
                     }
                 }
            }

            // If the group hasn't already been added, add it to the desktop
            if (!desktop.hasGroup(DatabaseToolGroup.DATABASETOOLGROUPNAME)) {
                // The group is added only once, and before the first client is added to it.
                DatabaseToolGroup dbGroup = DatabaseToolGroup.getInstance();
                desktop.addGroup(dbGroup);
            }

            // If control reaches here, no reusable client exists
            DatabaseToolClient dbtool = new DatabaseToolClient();
            
            // dataAccess must be set before build(), which reads isConnected() on it.
            dbtool.dataAccess = da;
            
            // Call the build function for building the UI
            dbtool.build(desktop);
            desktop.addClient(dbtool, clientName, true, null, true);
            desktop.setClientDocked(dbtool, true);
            
            // A new unconnected client is shown empty, and the login dialog opens. Its connect
            // menu is left unset.
            if (dbtool.dataAccess.isConnected() == false) {
                DataAccess.openLoginDialog(new Vector());
                return;
            }
            dbtool.dbToolstripTab.setConnectPopdownMenu(da.getDataSourceName(), da.getUsername());
        }
    }

    /*
     * Method void cleanup(): Clean up and ready for destruction
     */
    void cleanup()
    {
        // Make sure that there are no running queries when the client is closed
        try
        {
            // Stop the running query if it exists
            if (dataAccess.getQueryRunner() != null && !dataAccess.getQueryRunner().isDone())
            {
                // Any running query is cancelled before the connection is closed.
                dataAccess.getQueryRunner().cancel(true);
            }
            // Check for an open connection
            final Connection conn = dataAccess.getDbConn().getConnectionObject();
            if (conn != null)
            {
                // conn.close() is the only call in this block that declares SQLException. If it
                // fails, the message is printed and the UI teardown below still runs.
                conn.close();
            }
        }
        catch (SQLException se)
        {
            System.out.println(se.getMessage());
        }
        
        // After this the client holds no toolstrip tab. Its browser and preview are cleaned up,
        // and the split pane is emptied.
        dbToolstripTab = null;
        databaseBrowser.cleanup();
        dataPreview.cleanup();
        displayPane.removeAll();
    }
    
    /*
     * Method open(): invokes the the java client in event dispatch thread
     */
    public static void open(DataAccess da) 
    {
        // Start in Event Dispatch Thread
        MJUtilities.runOnEventDispatchThread(new ParameterRunnable<DataAccess>()
        {
            @Override
            public void run(final DataAccess in) {
                // openClient runs Swing calls and updates the static name counts, so it always
                // runs on the event dispatch thread.
                openClient(in);
            }
        }, da);
    }
}
