/*
 * Drives the database tool window end to end through its Swing components on a real display,
 * against an in-memory H2 database. The tests run in a fixed order and share what earlier ones
 * leave behind: the open login dialog, the connected JDBC client in a static field, the chosen
 * tree columns, the conditions and the imported variable. setUp creates the database and writes
 * the data-source file that the tool reads through a system property, and tearDown disposes every
 * showing window and shuts the database down. The helpers run each interaction on the event
 * dispatch thread with invokeAndWait and find components by name through ComponentFinder. until
 * polls for results that appear later, such as windows, clients and preview rows.
 */
package com.mathworks.toolbox.database.gui;

import static com.mathworks.toolbox.database.gui.DatabaseToolUtils.getResourceString;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.database.ConnectTest;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.sql.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.stream.*;

import javax.swing.*;
import javax.swing.tree.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 13-22: the tool window as the host opens it, on the stand-in desktop and host, against H2;
 * in order, on one window. They need a display (skipped without one).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DatabaseToolWindowTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so the
     * connections the tool opens see the tables setUp created. FROM is the qualified prefix the
     * builder writes before the first table in the expected queries.
     */
    static final String URL = "jdbc:h2:mem:dbtool;DB_CLOSE_DELAY=-1", FROM = " FROM \"DBTOOL\".\"SHOP\".";
    static Path sources;
    static Connection db;
    /**
     * It is assigned in job 14 and read by in, field, query and the tree click helper, so those
     * helpers only work from that job on.
     */
    static DatabaseToolClient client; // the JDBC client, used from job 15 on

    @BeforeAll
    static void setUp(@TempDir Path dir) throws Exception {
        // If there is no display the whole class is skipped, db is never assigned, and tearDown's
        // null check then skips its cleanup.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        // This is the same user and password the login tests type. The connection stays open for
        // the whole class, and running() uses it to inspect sessions.
        db = DriverManager.getConnection(URL, "sa", "secret");
        try (Statement st = db.createStatement()) {
            // SLOW's one row calls Thread.sleep(30000) through the alias, so reading it blocks
            // until it is interrupted. BAD gives 6 / (2 - 1) = 6 at X = 1 and divides by zero at X
            // = 2.
            st.execute("CREATE SCHEMA SHOP; CREATE TABLE SHOP.CUSTOMERS (ID INT, NAME VARCHAR(20));"
                    + "CREATE TABLE SHOP.ORDERS (ID INT, CUST_ID INT, TOTAL DOUBLE);"
                    + "INSERT INTO SHOP.CUSTOMERS VALUES (1, 'Ann'), (2, 'Bob'), (3, NULL);"
                    + "INSERT INTO SHOP.ORDERS VALUES (1, 1, 10.5), (2, 2, 20.25), (3, 2, NULL);"
                    // a query that runs half a minute unless interrupted
                    + "CREATE ALIAS SHOP.PAUSE FOR 'java.lang.Thread.sleep(long)';"
                    + "CREATE VIEW SHOP.SLOW AS SELECT X FROM SYSTEM_RANGE(1, 1) WHERE SHOP.PAUSE(30000) IS NULL;"
                    // a query that fails at its second row, read lazily
                    + "CREATE VIEW SHOP.BAD AS SELECT 6 / (2 - X) AS R FROM SYSTEM_RANGE(1, 3)");
        }
        // Each key prefix names one data source: jdbc, ds and odbc. The login combo lists them in
        // name order (ds, jdbc, odbc), not in file order.
        sources = dir.resolve("datasources.properties");
        Files.write(sources, List.of("jdbc.driver=org.h2.Driver", "jdbc.url=" + URL,
                "ds.class=" + ConnectTest.TestDataSource.class.getName(), "ds.vendor=H2",
                "ds.server=localhost", "ds.port=9092", "ds.database=" + URL, "odbc.odbc=" + URL));
        // The tool finds the data-source file through this property, and tearDown clears it.
        System.setProperty("datasources", sources.toString());
    }

    @AfterAll
    static void tearDown() throws Exception {
        if (db != null) {
            // Windows are disposed on the event thread. SHUTDOWN then drops the in-memory
            // database, which DB_CLOSE_DELAY=-1 would otherwise keep for the life of the JVM.
            edt(() -> showing().forEach(Window::dispose));
            db.createStatement().execute("SHUTDOWN");
            System.clearProperty("datasources");
        }
    }

    @Test
    @Order(13)
    void job13OpensNotConnectedWithTheLoginDialog() throws Exception {
        // open returns before the client and the login dialog appear, which is why the next steps
        // wait for them with until and window.
        DatabaseToolClient.open(new DataAccess());
        Container c = until(() -> (Container) clientNamed("Not Connected"));
        Window login = window("connectDialog");
        edt(() -> {
            assertTrue(c.isShowing());
            // No browser tree exists before a connection, so tree() finds nothing and returns
            // null.
            assertNull(tree(c));
            assertEquals(getResourceString("noPreview_info"), text(c, "DataPreview.infoMessage"));
            assertEquals(List.of("ds", "jdbc", "odbc"), items(login, "connectDialog:dataSourceCombo"));
        });
    }

    @Test
    @Order(14)
    void job14ConnectsThroughJdbcDataSourceAndOdbc() throws Exception {
        // The wrong password raises an error dialog, which must be dismissed before the next
        // login. dismiss returns its title and message joined by ": ".
        login("jdbc", "wrong");
        String error = dismiss();
        assertTrue(error.startsWith("Connection Failed: Wrong user name or password"), error);
        login("jdbc", "secret");
        // Each source gets its own client, titled by the source name. Only the JDBC one is kept
        // for the later jobs.
        client = connected("jdbc");
        for (String source : new String[] {"ds", "odbc"}) {
            // The login dialog is reopened with an empty vector for each further source, and its
            // login produces a new client.
            DataAccess.openLoginDialog(new Vector<>());
            login(source, "secret");
            connected(source);
        }
        // the client not connected became the JDBC one
        assertNull(onEdt(() -> clientNamed("Not Connected")));
    }

    @Test
    @Order(15)
    void job15NavigatorRebuildsTheTree() throws Exception {
        // The ds and odbc clients opened later, so the JDBC client's tab is brought to the front
        // before its tree is read.
        edt(() -> {
            ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, client)).setSelectedComponent(client);
            // the catalog alone: the tables of every schema
            assertTrue(names(root(client)).containsAll(List.of("CUSTOMERS", "TABLES")));
            // Choosing catalog, separator and schema as the navigator location narrows the tree to
            // that schema's tables, listed in name order.
            choose(client, "DatabaseBrowser.location", "DBTOOL" + File.separator + "SHOP");
            assertEquals(List.of("BAD", "CUSTOMERS", "ORDERS", "SLOW"), names(root(client)));
        });
    }

    @Test
    @Order(16)
    void job16PicksAColumnThenAll() throws Exception {
        // a read error after the first row is reported, not shown as a shorter preview
        Statement st = ((DataAccess) field("dataAccess")).getDbConn().getConnectionObject().createStatement();
        // Lazy execution is switched on for the tool's own connection, reached through its private
        // field. H2 then reads BAD row by row, so the first row (6) comes back and the division by
        // zero only fails on the second fetch. It is switched off again right after so the later
        // previews read normally.
        st.execute("SET LAZY_QUERY_EXECUTION TRUE");
        click("BAD", "R");
        assertTrue(dismiss().startsWith("Preview Not Available: Division by zero"));
        st.execute("SET LAZY_QUERY_EXECUTION FALSE");
        click("CUSTOMERS", "NAME");
        // rows(1) stays null until the preview has exactly one column, so until waits for the
        // refresh. SQL NULL is shown as null.
        assertEquals("[Ann][Bob][null]", until(() -> rows(1)));
        assertEquals("SELECT NAME" + FROM + "CUSTOMERS", query());
        click("CUSTOMERS", "(All)");
        assertEquals("[1, Ann][2, Bob][3, null]", until(() -> rows(2)));
        assertEquals("SELECT ID, NAME" + FROM + "CUSTOMERS", query());
        // The size label gives rows X columns, here 3 X 2, and the count label gives shown rows of
        // total rows.
        assertEquals("(3 X 2) 3 of 3 rows", onEdt(() -> text(client, "DataPreview:variableSizeLabel") + " " + text(client, "DataPreview.rowCountLabel")));
    }

    @Test
    @Order(17)
    void job17FiltersAndJoins() throws Exception {
        // Row 0 compares a column with a typed value. The value goes into the WHERE clause
        // unchanged.
        condition(0, "CUSTOMERS.ID", ">", "1", false);
        assertEquals("[2, Bob][3, null]", until(() -> rows(2)));
        assertEquals("SELECT ID, NAME" + FROM + "CUSTOMERS WHERE CUSTOMERS.ID > 1", query());
        assertEquals("2 of 2 rows", onEdt(() -> text(client, "DataPreview.rowCountLabel")));

        // ORDERS is added with nothing linking it to CUSTOMERS, so the preview shows the no-join
        // message instead of rows.
        click("ORDERS", "TOTAL");
        assertEquals(getResourceString("noJoin_info"), onEdt(() -> text(client, "DataPreview.infoMessage")));
        // Row 1 does not exist yet, so condition() adds it first. It compares with a column, which
        // makes it a join.
        condition(1, "CUSTOMERS.ID", "=", "ORDERS.CUST_ID", true);
        // Only customers 2 and 3 pass ID > 1. Customer 2 has orders with totals 20.25 and NULL,
        // and customer 3 has none, so two rows come back. The NULL double is shown as NaN.
        assertEquals("[2, Bob, 20.25][2, Bob, NaN]", until(() -> rows(3)));
        assertEquals("SELECT CUSTOMERS.ID, CUSTOMERS.NAME, ORDERS.TOTAL" + FROM + "CUSTOMERS, \"DBTOOL\".\"SHOP\".ORDERS"
                + " WHERE CUSTOMERS.ID > 1 AND CUSTOMERS.ID = ORDERS.CUST_ID", query());
    }

    @Test
    @Order(18)
    void job18ImportsIntoAHostVariable() throws Exception {
        // 1x starts with a digit, so the import is refused with an error dialog and no variable is
        // set.
        importAs("1x");
        assertEquals("Import Error: Not a valid variable name: 1x", dismiss());
        importAs("joined");
        // The structure format gives a map from column name to values, in query column order.
        // until waits because the variable appears only after the import has run.
        Map<?, ?> joined = until(() -> (Map<?, ?>) MatlabWorker.getBaseVariable("joined"));
        assertEquals(List.of("ID", "NAME", "TOTAL"), new ArrayList<>(joined.keySet()));
        // Both joined rows belong to Bob, so the NAME column holds his name twice.
        assertArrayEquals(new Object[] {"Bob", "Bob"}, (Object[]) joined.get("NAME"));
        // the acknowledgement window
        until(() -> showing().anyMatch(w -> w instanceof JWindow j
                && j.getContentPane().getComponent(0) instanceof JLabel l && l.getText().equals("joined: 2 rows imported")));
    }

    @Test
    @Order(19)
    void job19OpensTheQueryInTheEditor() throws Exception {
        // The query editor opens a new window holding exactly the builder's current query.
        // editor() reads that text and closes the window.
        menu("queryEditorItem_title");
        assertEquals(query(), editor());
    }

    @Test
    @Order(20)
    void job20GeneratesAScript() throws Exception {
        // The script reuses the structure format and the variable name joined that job 18 left in
        // the client.
        menu("generateScriptItem_title");
        String script = editor();
        assertTrue(script.contains("setdbprefs('DataReturnFormat', 'structure');") && script.contains(
                "curs = exec(conn, '" + query() + "');") && script.contains("joined = curs.Data;"), script);
    }

    @Test
    @Order(21)
    void job21ConfiguresAJdbcDataSource() throws Exception {
        // invokeLater returns at once, and the test thread then waits for the dialog to show
        // through window().
        EventQueue.invokeLater(DataAccess::openJdbcDialog);
        Window d = window("jdbcDialog");
        edt(() -> {
            type(d, "jdbcDialog:name", "added");
            ((JComboBox<?>) ComponentFinder.find(d, "jdbcDialog:driverCombo")).setSelectedItem("org.h2.Driver");
            type(d, "jdbcDialog:url", URL);
            click(d, "jdbcDialog.save");
        });
        // Saving closes the dialog and writes the new source into the file under its own name as
        // the key prefix.
        until(() -> !d.isShowing());
        assertTrue(Files.readString(sources).contains("added.driver=org.h2.Driver"));
        DataAccess.openLoginDialog(new Vector<>());
        Window login = window("connectDialog");
        edt(() -> {
            // The reopened login dialog lists the new source in name order. Cancel closes it so no
            // further client is made.
            assertEquals(List.of("added", "ds", "jdbc", "odbc"), items(login, "connectDialog:dataSourceCombo"));
            click(login, "connectDialog.cancel");
        });
    }

    @Test
    @Order(22)
    void job22ClosesThePreviewThenTheClient() throws Exception {
        edt(() -> {
            // Closing the preview removes its table and shows the connected-but-no-preview
            // message. It also clears the selection mark from every column in the tree.
            click(client, "DataPreview.closeButton");
            assertNull(in("DataPreview"));
            assertEquals(getResourceString("noPreviewConnected_info"), text(client, "DataPreview.infoMessage"));
            assertFalse(Collections.list(root(client).depthFirstEnumeration()).stream().anyMatch(
                    n -> ((DefaultMutableTreeNode) n).getUserObject() instanceof TableColTreeNode t && t.isSelected()));
        });
        // The data-access object is fetched while the tab is still open so its state can be
        // checked after closing.
        DataAccess da = (DataAccess) field("dataAccess");
        click("SLOW", "X");
        // Closing is meant to happen while the slow preview query is really running in H2, so the
        // test waits for its session first.
        until(() -> running());
        // Closing the tab cancels the query runner and closes the connection. The H2 session then
        // stops executing the statement, and the client leaves the desktop.
        edt(() -> closeTab(client));
        assertTrue(da.getQueryRunner().isCancelled());
        assertTrue(da.getDbConn().isClosed());
        until(() -> !running());
        assertNull(onEdt(() -> clientNamed("jdbc")));
    }

    // Whether a session runs the slow query
    static boolean running() throws Exception {
        // Looks in H2's session table for a statement starting SELECT X FROM. Among this class's
        // previews only the SLOW one issues such a statement.
        return db.createStatement().executeQuery("SELECT * FROM INFORMATION_SCHEMA.SESSIONS"
                + " WHERE EXECUTING_STATEMENT LIKE 'SELECT X FROM%'").next();
    }

    static void edt(Runnable r) throws Exception {
        // invokeAndWait blocks until r has run on the event thread. An exception thrown by r comes
        // back wrapped in InvocationTargetException.
        EventQueue.invokeAndWait(r);
    }

    static <T> T onEdt(Callable<T> c) throws Exception {
        // The FutureTask carries the callable's result, or its exception wrapped in
        // ExecutionException, back to the test thread.
        FutureTask<T> task = new FutureTask<>(c);
        EventQueue.invokeAndWait(task);
        return task.get();
    }

    // Polls on the EDT, at most 10 s, until the value is there (not null or false)
    static <T> T until(Callable<T> c) throws Exception {
        // The deadline is 10 s in nanoseconds. The 50 ms sleep happens on the test thread, between
        // polls, so the event thread can make progress meanwhile.
        for (long end = System.nanoTime() + 10_000_000_000L; ; Thread.sleep(50)) {
            T value = onEdt(c);
            // Boolean.FALSE counts as not there yet, so boolean conditions can be polled like
            // values.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // The deadline is checked only after a poll, so a value that arrives just at the
            // deadline is still returned.
            assertTrue(System.nanoTime() < end, "timed out");
        }
    }

    static Component clientNamed(String title) {
        // This returns null when no client has that title, which job 14 and job 22 rely on.
        return MatlabDesktopServices.getDesktop().getClientByName(title);
    }

    static Stream<Window> showing() {
        return Arrays.stream(Window.getWindows()).filter(Window::isShowing);
    }

    // The showing window of that name, once there
    static Window window(String name) throws Exception {
        // Windows are matched by their component name, not their title, and the first showing
        // match is taken.
        return until(() -> showing().filter(w -> name.equals(w.getName())).findFirst().orElse(null));
    }

    // A component of the JDBC client
    static Component in(String name) {
        return ComponentFinder.find(client, name);
    }

    static String text(Container c, String name) {
        return ((JLabel) ComponentFinder.find(c, name)).getText();
    }

    static void click(Container c, String name) {
        ((AbstractButton) ComponentFinder.find(c, name)).doClick();
    }

    static void type(Container c, String name, String text) {
        ((JTextField) ComponentFinder.find(c, name)).setText(text);
    }

    static List<String> items(Container c, String name) {
        JComboBox<?> box = (JComboBox<?>) ComponentFinder.find(c, name);
        // String.valueOf turns a null item into "null", so items are compared by their text.
        return IntStream.range(0, box.getItemCount()).mapToObj(i -> String.valueOf(box.getItemAt(i))).toList();
    }

    static void choose(Container c, String name, String item) {
        // A missing item fails with the item as the message, instead of selecting index -1.
        int i = items(c, name).indexOf(item);
        assertTrue(i >= 0, item);
        ((JComboBox<?>) ComponentFinder.find(c, name)).setSelectedIndex(i);
    }

    static Object field(String name) throws Exception {
        // Reads a private field of the current JDBC client by reflection. The name must be
        // declared on DatabaseToolClient itself.
        Field f = DatabaseToolClient.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(client);
    }

    static String query() throws Exception {
        // getSelectQuery returns the builder's last built query, which tracks what the preview
        // ran.
        return ((QueryBuilder) field("queryBuilder")).getSelectQuery();
    }

    static void login(String source, String password) throws Exception {
        // Waits for the dialog to show, then fills it in and presses OK in a single event-thread
        // task.
        Window d = window("connectDialog");
        edt(() -> {
            choose(d, "connectDialog:dataSourceCombo", source);
            type(d, "connectDialog:username", "sa");
            type(d, "connectDialog:password", password);
            click(d, "connectDialog.ok");
        });
    }

    // Closes the showing message dialog; returns its title and message
    static String dismiss() throws Exception {
        // Takes the first showing dialog whose content is a JOptionPane, whichever dialog raised
        // it.
        JDialog d = (JDialog) until(() -> showing().filter(w -> w instanceof JDialog j
                && j.getContentPane().getComponent(0) instanceof JOptionPane).findFirst().orElse(null));
        return onEdt(() -> {
            // Title and message stay readable on the disposed dialog, so it can be closed before
            // they are read.
            d.dispose();
            return d.getTitle() + ": " + ((JOptionPane) d.getContentPane().getComponent(0)).getMessage();
        });
    }

    // The connected client of that title, with its navigator at the catalog and its tree
    static DatabaseToolClient connected(String title) throws Exception {
        DatabaseToolClient c = (DatabaseToolClient) until(() -> clientNamed(title));
        return onEdt(() -> {
            // A new connection starts the navigator at the catalog, DBTOOL.
            assertEquals("DBTOOL", String.valueOf(((JComboBox<?>) ComponentFinder.find(c, "DatabaseBrowser.location")).getSelectedItem()));
            // Each table lists (All) before its columns.
            assertEquals(List.of("(All)", "ID", "NAME"), names(node(root(c), "CUSTOMERS")));
            return c;
        });
    }

    static JTree tree(Container c) {
        return (JTree) ComponentFinder.find(c, "DatabaseBrowser.tree");
    }

    static DefaultMutableTreeNode root(Container c) {
        return (DefaultMutableTreeNode) tree(c).getModel().getRoot();
    }

    static List<String> names(DefaultMutableTreeNode n) {
        return Collections.list(n.children()).stream().map(String::valueOf).toList();
    }

    static DefaultMutableTreeNode node(DefaultMutableTreeNode n, String text) {
        // A missing text gives index -1, and getChildAt then throws.
        return (DefaultMutableTreeNode) n.getChildAt(names(n).indexOf(text));
    }

    // Clicks a column (or "(All)") of a table in the JDBC client's tree
    static void click(String table, String column) throws Exception {
        edt(() -> {
            JTree t = tree(client);
            // The parent is expanded first because getPathBounds returns null for a row that is
            // not visible.
            TreePath path = new TreePath(node(node(root(client), table), column).getPath());
            t.expandPath(path.getParentPath());
            Rectangle r = t.getPathBounds(path);
            // A single left click is dispatched at the row's centre, as a user's click would be,
            // rather than setting the tree selection directly.
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    (int) r.getCenterX(), (int) r.getCenterY(), 1, false, MouseEvent.BUTTON1));
        });
    }

    // The preview's rows, once it shows cols columns
    static String rows(int cols) {
        JTable t = (JTable) in("DataPreview");
        // Returns null until the table has exactly cols columns. Each row is rendered as a list
        // and the rows are concatenated, for example [1, Ann][2, Bob].
        return t == null || t.getColumnCount() != cols ? null : IntStream.range(0, t.getRowCount()).mapToObj(i ->
                IntStream.range(0, cols).mapToObj(j -> t.getValueAt(i, j)).toList().toString()).collect(Collectors.joining());
    }

    // Fills condition row i, adding it if needed, and applies the conditions
    static void condition(int i, String left, String op, String right, boolean join) throws Exception {
        edt(() -> {
            // The list panel is found as the ancestor of its Apply button. rows is its live list,
            // so a row added by the click below shows up in it.
            List<QueryConditionPanel> rows = ((QueryConditionsListPanel) SwingUtilities.getAncestorOfClass(
                    QueryConditionsListPanel.class, in("QueryConditionsListPanel.apply"))).getQueryConditionPanelList();
            // A row is added only when i is exactly the next index. A larger i fails at get.
            if (rows.size() == i) {
                click(client, "QueryConditionsListPanel.add");
            }
            QueryConditionPanel row = rows.get(i);
            choose(row, "QueryConditionPanel.leftColumn", left);
            choose(row, "QueryConditionPanel.operator", op);
            if (join) {
                // Switching the right side to a column swaps the typed value field for the
                // right-column combo.
                choose(row, "QueryConditionPanel.rightSideType", getResourceString("conditionColumn_item"));
                choose(row, "QueryConditionPanel.rightColumn", right);
            } else {
                type(row, "QueryConditionPanel.value", right);
            }
            click(client, "QueryConditionsListPanel.apply");
        });
    }

    static void importAs(String variable) throws Exception {
        edt(() -> {
            type(client, "DataPreview.variableName", variable);
            // The structure format makes the import produce the map that job 18 reads.
            choose(client, "DatabaseToolstripTab.returnFormat", "structure");
            click(client, "DatabaseToolstripTab.import");
        });
    }

    // Opens the import button's menu at its arrow and clicks the item
    static void menu(String key) throws Exception {
        edt(() -> {
            AbstractButton b = (AbstractButton) in("DatabaseToolstripTab.import");
            // Pressing near the top right corner (width - 4, 4) opens the menu instead of
            // importing. The opened popup becomes the first element of the selected menu path.
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                    b.getWidth() - 4, 4, 1, false, MouseEvent.BUTTON1));
            for (Component c : ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponents()) {
                // Every item is compared with the resource text of key, and each one that matches
                // is clicked.
                if (((JMenuItem) c).getText().equals(getResourceString(key))) {
                    ((JMenuItem) c).doClick();
                }
            }
            // Clearing the selected path closes the popup so it does not stay open for the next
            // job.
            MenuSelectionManager.defaultManager().clearSelectedPath();
        });
    }

    // The text of the editor window that opened, which is then closed
    static String editor() throws Exception {
        // The editor is taken to be a showing frame titled Untitled whose first content component
        // is a scroll pane viewing the text area.
        JTextArea text = until(() -> (JTextArea) showing().filter(w -> w instanceof JFrame f
                && "Untitled".equals(f.getTitle())).map(w -> ((JScrollPane)
                ((JFrame) w).getContentPane().getComponent(0)).getViewport().getView()).findFirst().orElse(null));
        return onEdt(() -> {
            SwingUtilities.getWindowAncestor(text).dispose();
            return text.getText();
        });
    }

    // Closes the client with the close button on its tab
    static void closeTab(Component c) {
        // The tab's custom component has the close button as its second child.
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, c);
        ((AbstractButton) ((Container) tabs.getTabComponentAt(tabs.indexOfComponent(c))).getComponent(1)).doClick();
    }
}
