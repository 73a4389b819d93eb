/*
 * Tests DatabaseBrowser's table tree, selection rules and location combo. The tree is built from a
 * Hashtable shaped as DataAccess makes it. Selections go through setSelection with lists of tree
 * paths, as the mouse handler gives them. They are read back through getSelection, which names
 * tables with the catalog, schema and quote string passed in, and through getSelectedColumnData.
 * The navigator test checks how catalog and schema names become combo items, and that only a
 * user's choice reaches the NavigationListener.
 */
package com.mathworks.toolbox.database.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationListener;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.util.PlatformInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class DatabaseBrowserTest {

    // Tree data as DataAccess.setTreeData makes it: "(All)" first, then the columns
    private static Hashtable<TableColTreeNode, TableColTreeNode[]> tableColData() {
        Hashtable<TableColTreeNode, TableColTreeNode[]> data = new Hashtable<>();
        data.put(new TableColTreeNode("orders", false), nodes("(All)", "id", "total"));
        data.put(new TableColTreeNode("Customers", false), nodes("(All)", "id", "name"));
        // A table with no columns gets an empty array, not even "(All)".
        data.put(new TableColTreeNode("empty", false), new TableColTreeNode[0]);
        return data;
    }

    private static TableColTreeNode[] nodes(String... texts) {
        return Arrays.stream(texts).map(t -> new TableColTreeNode(t, false)).toArray(TableColTreeNode[]::new);
    }

    private static DatabaseBrowser browser() {
        DatabaseBrowser browser = new DatabaseBrowser();
        browser.buildTree(tableColData());
        return browser;
    }

    // The path of a table, or of one of its columns, as the tree's mouse handler gets it
    private static TreePath path(DatabaseBrowser browser, String table, String column) {
        // Matches nodes by their text. A missing table or column throws AssertionError so the test
        // fails at the lookup.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) browser.getTree().getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode t = (DefaultMutableTreeNode) root.getChildAt(i);
            if (t.getUserObject().toString().equals(table)) {
                if (column == null) {
                    return new TreePath(t.getPath());
                }
                for (int j = 0; j < t.getChildCount(); j++) {
                    DefaultMutableTreeNode c = (DefaultMutableTreeNode) t.getChildAt(j);
                    if (c.getUserObject().toString().equals(column)) {
                        return new TreePath(c.getPath());
                    }
                }
            }
        }
        throw new AssertionError(table + "/" + column);
    }

    private static void select(DatabaseBrowser browser, List<TreePath> toSelect, List<TreePath> toDeselect) {
        browser.setSelection(new ArrayList<>(toSelect), new ArrayList<>(toDeselect));
    }

    // name: col1,col2 for each selected table
    private static String describe(List<DatabaseTable> tables) {
        StringBuilder sb = new StringBuilder();
        for (DatabaseTable t : tables) {
            // Gives e.g. "orders:total"; a table with no selected columns gives "empty:".
            sb.append(t.getName()).append(':').append(String.join(",", t.getColumns())).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    void treeListsTablesSortedAndKeepsATableWithoutColumnsATable() {
        DatabaseBrowser browser = browser();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) browser.getTree().getModel().getRoot();
        // The Hashtable has no order, so the tree must sort tables itself: Customers, empty,
        // orders.
        assertEquals("Customers", root.getChildAt(0).toString());
        assertEquals("empty", root.getChildAt(1).toString());
        assertEquals("orders", root.getChildAt(2).toString());
        assertEquals("(All)", root.getChildAt(2).getChildAt(0).toString());
        // the mouse handler takes leaves for columns
        assertFalse(root.getChildAt(1).isLeaf());
        assertTrue(root.getChildAt(2).getChildAt(1).isLeaf());
    }

    @Test
    void selectionRules() {
        DatabaseBrowser browser = browser();
        // a column selects itself and its table
        select(browser, List.of(path(browser, "orders", "total")), List.of());
        // Only the clicked column is listed, though its table is selected with it.
        assertEquals("orders:total", describe(browser.getSelection(null, null, "\"")));

        // a click on another table's "(All)" deselects the first table with its columns
        select(browser, List.of(path(browser, "Customers", "(All)")), List.of(path(browser, "orders", null)));
        // "(All)" selects every column of its table and is not itself listed.
        assertEquals("Customers:id,name", describe(browser.getSelection(null, null, "\"")));
        TableColTreeNode total = (TableColTreeNode) ((DefaultMutableTreeNode)
                path(browser, "orders", "total").getLastPathComponent()).getUserObject();
        // Deselecting a table also clears its columns' own selected flags.
        assertFalse(total.isSelected());

        // a table path selects only the table; it has no columns for the preview
        select(browser, List.of(path(browser, "empty", null)), List.of());
        // Both tables are listed, but the column data leaves out the one with no selected columns.
        assertEquals("Customers:id,name empty:", describe(browser.getSelection(null, null, "\"")));
        assertEquals("Customers:id,name", describe(browser.getSelectedColumnData()));

        // deselections come first: the table stays selected, its columns do not
        TreePath customers = path(browser, "Customers", null);
        // The same path is deselected and then selected: the table ends selected, with its columns
        // cleared.
        select(browser, List.of(customers), List.of(customers));
        assertEquals("Customers: empty:", describe(browser.getSelection(null, null, "\"")));

        browser.clearSelection();
        assertEquals("", describe(browser.getSelection(null, null, "\"")));
    }

    @Test
    void selectedTablesAreNamedWithTheLocationParts() {
        DatabaseBrowser browser = browser();
        select(browser, List.of(path(browser, "orders", "id")), List.of());
        // Catalog and schema are wrapped in the quote string; the table name is not, and a null
        // part is left out.
        assertEquals("\"cat\".\"sch\".orders:id", describe(browser.getSelection("cat", "sch", "\"")));
        // a driver that does not quote answers " ", one that failed ""
        assertEquals("sch.orders:id", describe(browser.getSelection(null, "sch", " ")));
        assertEquals("cat.orders:id", describe(browser.getSelection("cat", null, "")));
        // the column data is named as in the last getSelection
        browser.getSelection("cat", "sch", "`");
        // getSelectedColumnData keeps the naming of the most recent getSelection, here the
        // backtick quote.
        assertEquals("`cat`.`sch`.orders:id", describe(browser.getSelectedColumnData()));
    }

    @Test
    void navigatorWritesLocationsAsDataAccessAndReportsAChoice() {
        // Locations join catalog and schema with the platform's file separator.
        String sep = PlatformInfo.isWindows() ? "\\" : "/";
        DatabaseBrowser browser = new DatabaseBrowser();
        List<String> changes = new ArrayList<>();
        browser.setNavigationListener(new NavigationListener() {
            @Override
            public void navigationChange(FileLocation oldLocation, FileLocation newLocation) {
                changes.add(oldLocation + " -> " + newLocation);
            }

            @Override
            public void searchStarted(SearchCriteria searchCriteria) {
            }

            @Override
            public void searchEnded() {
            }
        });

        // catalog -> schemas; DataAccess maps every catalog to the same schema array
        String[] schemas = {"dbo", "x/y"};
        Hashtable<String, String[]> catSchemas = new Hashtable<>();
        catSchemas.put("b c", schemas);
        catSchemas.put("a", schemas);
        // Items are each catalog, then catalog and separator and schema, in sorted order. Names
        // are form-encoded: "b c" becomes "b+c" and "x/y" becomes "x%2Fy", so a slash in a name
        // cannot pass for the separator. Selecting the given location this way notifies no
        // listener.
        browser.updateDisplay(catSchemas, tableColData(), new FileLocation("b+c" + sep + "dbo"));
        assertEquals(List.of("a", "a" + sep + "dbo", "a" + sep + "x%2Fy", "b+c", "b+c" + sep + "dbo",
                "b+c" + sep + "x%2Fy"), items(browser));
        assertEquals("b+c" + sep + "dbo", combo(browser).getSelectedItem().toString());
        assertTrue(changes.isEmpty());
        // The tree is rebuilt from the same table data, giving three tables.
        assertEquals(3, ((DefaultMutableTreeNode) browser.getTree().getModel().getRoot()).getChildCount());

        // A user's choice reports the old and the new location.
        combo(browser).setSelectedIndex(0);
        assertEquals(List.of("b+c" + sep + "dbo -> a"), changes);

        // a Vector of schemas (or of catalogs); a location it lacks is still shown
        browser.updateDisplay(new Vector<>(List.of("s 1", "s2")), tableColData(), new FileLocation("s2"));
        assertEquals(List.of("s+1", "s2"), items(browser));
        assertEquals("s2", combo(browser).getSelectedItem().toString());
        // A location missing from the Vector is still added as an item so it can be shown as
        // selected.
        browser.updateDisplay(new Vector<>(List.of("s2")), tableColData(), new FileLocation("cat" + sep + "s2"));
        assertEquals(List.of("cat" + sep + "s2", "s2"), items(browser));
        // Neither update added a change, since only a user's choice notifies.
        assertEquals(1, changes.size());
    }

    private static JComboBox<?> combo(DatabaseBrowser browser) {
        // The combo is found by its component name.
        return (JComboBox<?>) ComponentFinder.find(browser, "DatabaseBrowser.location");
    }

    private static List<String> items(DatabaseBrowser browser) {
        JComboBox<?> combo = combo(browser);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            items.add(combo.getItemAt(i).toString());
        }
        return items;
    }
}
