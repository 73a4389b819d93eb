package com.mathworks.toolbox.database.gui;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationListener;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Panel with a catalog/schema navigator above a tree of the tables of the current location, each
 * table with an "(All)" node and then its columns. The selection is kept in the TableColTreeNode
 * of each node and shown by the tree's renderer.
 */
public class DatabaseBrowser extends MJPanel {

    private MJComboBox locationCombo;
    private MJTree tree = null;
    private NavigationListener navigationListener = null;
    private FileLocation currentLocation = null;
    // Set while the navigator is filled, so that filling it is not taken for a choice
    private boolean fillingLocations = false;

    // Name parts of the last getSelection, used again by getSelectedColumnData
    private String selectionCatalog;
    private String selectionSchema;
    private String selectionQuote;

    public DatabaseBrowser() {
        super(new BorderLayout());
        MJPanel navigator = new MJPanel(new BorderLayout());
        MJLabel locationLabel = new MJLabel(DatabaseToolUtils.getResourceString("browserLocation_label"));
        locationCombo = new MJComboBox();
        locationCombo.setName("DatabaseBrowser.location");
        locationLabel.setLabelFor(locationCombo);
        navigator.add(locationLabel, BorderLayout.NORTH);
        navigator.add(locationCombo, BorderLayout.CENTER);
        add(navigator, BorderLayout.NORTH);

        // Choosing another location tells the navigation listener
        locationCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                FileLocation newLocation = (FileLocation) locationCombo.getSelectedItem();
                if (fillingLocations || newLocation == null || (currentLocation != null
                        && newLocation.toString().equals(currentLocation.toString()))) {
                    return;
                }
                FileLocation oldLocation = currentLocation;
                currentLocation = newLocation;
                if (navigationListener != null) {
                    navigationListener.navigationChange(oldLocation, newLocation);
                }
            }
        });
    }

    public void setNavigationListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    /**
     * Fills the navigator from catSchemaData (a Vector of schemas or of catalogs, or a Hashtable
     * from each catalog to its schemas), selects location in it and builds the tree.
     */
    public void updateDisplay(Object catSchemaData, Hashtable tableColData, FileLocation location) {
        ArrayList<String> locations = new ArrayList<String>();
        if (catSchemaData instanceof Hashtable) {
            // Each catalog is a location of its own, followed by its catalog/schema locations
            String separator = PlatformInfo.isWindows() ? "\\" : "/";
            Hashtable catSchemas = (Hashtable) catSchemaData;
            ArrayList<String> catalogs = new ArrayList<String>(catSchemas.keySet());
            Collections.sort(catalogs, String.CASE_INSENSITIVE_ORDER);
            for (String catalog : catalogs) {
                locations.add(encode(catalog));
                for (String schema : (String[]) catSchemas.get(catalog)) {
                    locations.add(encode(catalog) + separator + encode(schema));
                }
            }
        } else if (catSchemaData instanceof Vector) {
            for (Object name : (Vector) catSchemaData) {
                locations.add(encode((String) name));
            }
        }

        fillingLocations = true;
        locationCombo.removeAllItems();
        FileLocation selected = null;
        for (String loc : locations) {
            FileLocation item = new FileLocation(loc);
            locationCombo.addItem(item);
            if (location != null && loc.equals(location.toString())) {
                selected = item;
            }
        }
        // The current location is shown even when the metadata does not list it
        if (selected == null && location != null) {
            locationCombo.insertItemAt(location, 0);
            selected = location;
        }
        locationCombo.setSelectedItem(selected);
        currentLocation = selected;
        fillingLocations = false;

        buildTree(tableColData);
    }

    /**
     * Builds the tree from tableColData: the tables sorted by name, each with its column nodes
     * ("(All)" first) in the order given.
     */
    public void buildTree(Hashtable tableColData) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        List<TableColTreeNode> tables = new ArrayList<TableColTreeNode>(tableColData.keySet());
        Collections.sort(tables, new Comparator<TableColTreeNode>() {
            @Override
            public int compare(TableColTreeNode t1, TableColTreeNode t2) {
                return String.CASE_INSENSITIVE_ORDER.compare(t1.getText(), t2.getText());
            }
        });
        for (TableColTreeNode table : tables) {
            // A table node is never a leaf, even with no columns: the tree's mouse handler takes
            // leaves for columns
            DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode(table) {
                @Override
                public boolean isLeaf() {
                    return false;
                }
            };
            for (TableColTreeNode column : (TableColTreeNode[]) tableColData.get(table)) {
                tableNode.add(new DefaultMutableTreeNode(column, false));
            }
            root.add(tableNode);
        }

        if (tree == null) {
            tree = new MJTree(new DefaultTreeModel(root));
            tree.setName("DatabaseBrowser.tree");
            tree.setRootVisible(false);
            tree.setShowsRootHandles(true);
            // The tree's own selection is not used: a click changes the selection through
            // setSelection, and the renderer shows the selected nodes as selected rows
            tree.setSelectionModel(null);
            tree.setCellRenderer(new DefaultTreeCellRenderer() {
                @Override
                public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel,
                        boolean expanded, boolean leaf, int row, boolean hasFocus) {
                    Object node = ((DefaultMutableTreeNode) value).getUserObject();
                    boolean selected = node instanceof TableColTreeNode && ((TableColTreeNode) node).isSelected();
                    return super.getTreeCellRendererComponent(t, value, selected, expanded, leaf, row, hasFocus);
                }
            });
            add(new MJScrollPane(tree), BorderLayout.CENTER);
            revalidate();
        } else {
            tree.setModel(new DefaultTreeModel(root));
        }
    }

    /**
     * @return the tree, or null before one is built
     */
    public MJTree getTree() {
        return tree;
    }

    /**
     * Applies the deselections and then the selections. A table path to deselect unselects the
     * table and its columns. A table path to select selects the table; a column path selects the
     * column and its table, and the "(All)" path selects all the columns of its table.
     */
    public void setSelection(ArrayList<TreePath> toSelect, ArrayList<TreePath> toDeselect) {
        for (TreePath path : toDeselect) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            if (path.getPathCount() == 2) {
                setNodeSelected(node, false);
                for (int i = 0; i < node.getChildCount(); i++) {
                    setNodeSelected((DefaultMutableTreeNode) node.getChildAt(i), false);
                }
            }
        }
        for (TreePath path : toSelect) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            if (path.getPathCount() == 2) {
                setNodeSelected(node, true);
            } else {
                DefaultMutableTreeNode tableNode = (DefaultMutableTreeNode) node.getParent();
                setNodeSelected(tableNode, true);
                // the "(All)" node is the first child
                if (tableNode.getIndex(node) == 0) {
                    for (int i = 0; i < tableNode.getChildCount(); i++) {
                        setNodeSelected((DefaultMutableTreeNode) tableNode.getChildAt(i), true);
                    }
                } else {
                    setNodeSelected(node, true);
                }
            }
        }
        if (tree != null) {
            tree.repaint();
        }
    }

    /**
     * @return the selected tables, each named catalog.schema.table with the parts that exist and
     * holding its selected columns; catalog and schema are quoted unless quote is blank
     */
    public ArrayList<DatabaseTable> getSelection(String catalog, String schema, String quote) {
        selectionCatalog = catalog;
        selectionSchema = schema;
        selectionQuote = quote;

        ArrayList<DatabaseTable> selection = new ArrayList<DatabaseTable>();
        if (tree == null) {
            return selection;
        }
        // A blank quote (" " when the driver does not quote, "" when it could not say) is not used
        String q = (quote == null || quote.trim().length() == 0) ? "" : quote;
        String prefix = "";
        if (catalog != null && catalog.length() > 0) {
            prefix += q + catalog + q + ".";
        }
        if (schema != null && schema.length() > 0) {
            prefix += q + schema + q + ".";
        }

        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode tableNode = (DefaultMutableTreeNode) root.getChildAt(i);
            TableColTreeNode table = (TableColTreeNode) tableNode.getUserObject();
            if (table.isSelected()) {
                DatabaseTable dbTable = new DatabaseTable(prefix + table.getText());
                // child 0 is "(All)"
                for (int j = 1; j < tableNode.getChildCount(); j++) {
                    TableColTreeNode column = (TableColTreeNode)
                            ((DefaultMutableTreeNode) tableNode.getChildAt(j)).getUserObject();
                    if (column.isSelected()) {
                        dbTable.addColumn(column.getText());
                    }
                }
                selection.add(dbTable);
            }
        }
        return selection;
    }

    /**
     * @return the tables of getSelection, named as in its last call, that have selected columns
     */
    public ArrayList<DatabaseTable> getSelectedColumnData() {
        ArrayList<DatabaseTable> withColumns = new ArrayList<DatabaseTable>();
        for (DatabaseTable table : getSelection(selectionCatalog, selectionSchema, selectionQuote)) {
            if (table.getColumns().length > 0) {
                withColumns.add(table);
            }
        }
        return withColumns;
    }

    /**
     * Unselects every table and column.
     */
    public void clearSelection() {
        if (tree == null) {
            return;
        }
        Enumeration nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            setNodeSelected((DefaultMutableTreeNode) nodes.nextElement(), false);
        }
        tree.repaint();
    }

    public void cleanup() {
        navigationListener = null;
        removeAll();
        tree = null;
    }

    private static void setNodeSelected(DefaultMutableTreeNode node, boolean selected) {
        Object userObject = node.getUserObject();
        if (userObject instanceof TableColTreeNode) {
            ((TableColTreeNode) userObject).setSelected(selected);
        }
    }

    // A catalog or schema name written as DataAccess.getCurrentLocation writes it
    private static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // every JVM has UTF-8
            throw new IllegalStateException(e);
        }
    }
}
