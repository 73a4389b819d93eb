/*
 * Holds one database connection's state for a browsing tool and supplies the catalog, schema,
 * table, column and preview data its views read. The connection constructor resolves a default
 * catalog and schema. setTreeData then reads JDBC metadata through getContents into catSchemaData
 * or tableColData, and setCurrentCatSchema decodes a location string back into catalog and schema
 * before refilling the tables. The static login dialog fetches data source names and connection
 * parameters on MATLAB worker threads, connects, loads both kinds of tree data and opens the
 * client. runQuery runs selectQuery in a QueryRunner SwingWorker that sets rowCount and tableData,
 * and importData reuses rowCount while feeding result batches to DataImporter threads.
 */
package com.mathworks.toolbox.database.gui;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.database.databaseConnect;
import com.mathworks.toolbox.database.databaseDMD;
import com.mathworks.toolbox.database.databasePrefs;
import com.mathworks.toolbox.database.fetchTheData;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

public class DataAccess {
    /**
     * May be null. getCurrentLocation encodes it as the second path segment, and it is passed as
     * the schema filter to getTables and getColumns.
     */
    private String currentSchema;
    /**
     * May be null. Whether it is null decides if setCurrentCatSchema reads the first location
     * segment as a catalog or as a schema.
     */
    private String currentCatalog;
    /**
     * Holds one of three shapes, so readers must check the runtime type: a Vector of schema names,
     * a Vector of catalog names, or a Hashtable mapping every catalog to the same schema array.
     */
    private Object catSchemaData;
    /**
     * Maps each table node to its column nodes, with an "(All)" node at index 0. getAllColumns
     * looks entries up by building a new node with the same text, so lookups depend on
     * TableColTreeNode's equals and hashCode.
     */
    private Hashtable<TableColTreeNode, TableColTreeNode[]> tableColData;
    private databaseConnect dbConn;
    /**
     * Set by QueryRunner: the exact row count for a short result, the COUNT(1) result for a capped
     * one, or -1 when counting failed. importData passes it to DataImporter.
     */
    private int rowCount;
    /**
     * Must be set before runQuery. QueryRunner also derives its count query from it by cutting at
     * " FROM ".
     */
    private String selectQuery;
    /**
     * Three-element Vector built by QueryRunner: row count, Object[][] rows and String[] column
     * names. It is null after a failed query and keeps its earlier value after a cancelled one.
     */
    private Vector tableData;
    /**
     * Latest preview worker. runQuery cancels it if it is still running before replacing it.
     */
    private QueryRunner queryRunner;

    /**
     * Selector values for setTreeData; any other value makes setTreeData fetch metadata and change
     * nothing.
     */
    private static final int CATALOG_SCHEMA = 1;
    private static final int TABLE_COLUMNS = 2;

    /**
     * Creates an instance that is not connected to a data source.
     */
    public DataAccess() {
        // Unconnected instance: the connection uses a resource title as its data source name and
        // empty credentials. Catalog and schema stay null, so getCurrentLocation returns null
        // here.
        dbConn = new databaseConnect(
                DatabaseToolUtils.getResourceString(
                        "notConnectedClient_title"), "", "");
        // Sets the name reported by getDataSourceName to the same resource title.
        dbConn.setDataSourceName(DatabaseToolUtils.getResourceString(
                "notConnectedClient_title"));
    }

    /**
     * Constructor used when a new connection is established.
     */
    public DataAccess(databaseConnect dbConn) {
        this.dbConn = dbConn;
        // Defaults are resolved once, here. Either may remain null: the catalog on a driver error,
        // and the schema for any product other than the three getDefaultSchema handles.
        currentCatalog = getDefaultCatalog();
        currentSchema = getDefaultSchema();
    }

    /**
     * @return DataSource Name
     */
    public String getDataSourceName() {
        return dbConn.getDataSourceName();
    }

    /**
     * @return Username
     */
    public String getUsername() {
        return dbConn.getUserName();
    }

    /**
     * @return catSchemaData.
     */
    public Object getCatSchemaData() {
        return catSchemaData;
    }

    /**
     * @return tableColData.
     */
    public Hashtable<TableColTreeNode, TableColTreeNode[]> getTableColData() {
        return tableColData;
    }

    /**
     * @return Current Catalog.
     */
    public String getCurrentCatalog() {
        return currentCatalog;
    }

    /**
     * @return Current Schema.
     */
    public String getCurrentSchema() {
        return currentSchema;
    }

    /**
     * @return Current databaseConnect object
     */
    public databaseConnect getDbConn() {
        return dbConn;
    }

    /**
     * @return Number of rows in table.
     */
    public int getRowCount() {
        return rowCount;
    }

    /**
     * @return Table data.
     */
    public Vector getTableData() {
        return tableData;
    }

    /**
     * @return QueryRunner object.
     */
    public QueryRunner getQueryRunner() {
        return queryRunner;
    }

    /**
     * @return Identifier quote string for this database
     */
    public String getIdentifierQuote() {
        // Returns the driver's identifier quote string; JDBC reports a single space when quoting
        // is not supported.
        String retString = " ";
        Connection currConn = null;
        try {
            currConn = dbConn.getConnectionObject();
            DatabaseMetaData dmd = currConn.getMetaData();
            retString = dmd.getIdentifierQuoteString();
        } catch (SQLException e) {
            // A metadata error yields an empty string, unlike setTreeData, which keeps a single
            // space as its no-quoting marker.
            retString = "";
        }
        return retString;
    }

    /**
     * @return Encoded Table location
     */
    public FileLocation getCurrentLocation() {
        // Builds the location parsed by setCurrentCatSchema. Each name is URL-encoded, so a slash
        // or backslash inside a name becomes %2F or %5C and is never read as the separator.
        FileLocation location = null;
        try {
            String encTableLoc = null;
            String encSchema = null;
            String encCatalog = null;
            // Example: catalog "my db" and schema "dbo" give "my+db/dbo", or "my+db\dbo" on
            // Windows, because URLEncoder turns a space into "+".
            if (currentCatalog != null && currentSchema != null) {
                encCatalog = URLEncoder.encode(currentCatalog, "UTF-8");
                encSchema = URLEncoder.encode(currentSchema, "UTF-8");
                if (PlatformInfo.isWindows()) { //On Windows, the separator is a backslash
                    encTableLoc = encCatalog + "\\" + encSchema;
                } else {
                    encTableLoc = encCatalog + "/" + encSchema;
                }
            } else {
                // With only one of the two set, the location has a single segment. With both null,
                // encoding throws, the exception is swallowed and null is returned.
                if (currentCatalog != null) {
                    encTableLoc = URLEncoder.encode(currentCatalog, "UTF-8");
                } else { //schemaName must not be null
                    encTableLoc = URLEncoder.encode(currentSchema, "UTF-8");
                }
            }
            location = new FileLocation(encTableLoc);

        } catch (Exception e) {
        }

        return location;
    }

    /**
     * Check database connection is valid.
     */
    public boolean isConnected() {
        // Only checks that a connection object can be obtained; it does not test whether the
        // database still answers.
        Connection currConn = null;
        boolean retBool = true;
        try {
            currConn = dbConn.getConnectionObject();
            if (currConn == null) {
                retBool = false;
            } //end if
        } catch (SQLException e) {
            retBool = false;
            System.out.println(e.getMessage());
        } //end try
        return retBool;
    }//end isConnected

    /**
     * Set Query for fetching table data.
     */
    public void setSelectQuery(String selectQuery) {
        this.selectQuery = selectQuery;
    }

    /**
     * Loads catSchemaData and tableColData with the relevant
     * Catalog/Schema and Table/Column data.
     */
    public void setTreeData(int queryType) throws SQLException {
        // Both branches build into locals and assign the field only at the end, so a failure
        // partway leaves the earlier tree data in place.
        Connection currConn;
        currConn = null;
        try {
            currConn = dbConn.getConnectionObject();
            DatabaseMetaData dmd = currConn.getMetaData();
            ResultSet tableRS = null;

            switch (queryType) {
                case CATALOG_SCHEMA:
                    String[] catalogArr = null;
                    String[] schemaArr = null;
                    try {
                        // Column index 0 of getCatalogs and of getSchemas is the name column. A
                        // driver error sets the array to null, meaning "unsupported", which is
                        // kept apart from an empty array.
                        catalogArr = getContents(currConn, dmd.getCatalogs(), 0);
                    } catch (SQLException e) {
                        catalogArr = null;
                    }

                    try {
                        schemaArr = getContents(currConn, dmd.getSchemas(), 0);
                    } catch (SQLException e) {
                        schemaArr = null;
                    }

                    Object tempCatSchemaData;
                    // Decision table: no catalogs and no schema support, or both empty, gives a
                    // message and an empty Vector; no catalogs gives a Vector of schemas; catalogs
                    // with null schemas gives a Vector of catalogs; both present gives a
                    // Hashtable. A null catalog array with an empty schema array gives an empty
                    // Vector and no message.
                    if (((catalogArr == null || catalogArr.length == 0) && schemaArr == null) ||
                            (catalogArr != null && catalogArr.length == 0 &&
                            schemaArr != null && schemaArr.length == 0)) {
                        //Neither catalogs nor schemas are available: inform the user.
                        String metaDataerr = DatabaseToolUtils.
                                getResourceString("noCatSchema_error");
                        // The message dialog has a fresh frame as its owner and blocks the calling
                        // thread, which in the login flow is the event dispatch thread.
                        MJOptionPane.showMessageDialog(new JFrame(), metaDataerr,
                                DatabaseToolUtils.getResourceString(
                                    "missingMetaData_title"),
                                JOptionPane.INFORMATION_MESSAGE);
                        tempCatSchemaData = new Vector(); //return nothing
                    } else if (catalogArr == null
                            || catalogArr != null && catalogArr.length == 0) {
                        Vector schemaData = new Vector();
                        for (int i = 0; i < schemaArr.length; i++) {
                            schemaData.add(schemaArr[i]);
                        }
                        tempCatSchemaData = schemaData;

                    } else {
                        if (schemaArr == null) {
                            Vector catData = new Vector();
                            for (int i = 0; i < catalogArr.length; i++) {
                                catData.add(catalogArr[i]);
                            }
                            tempCatSchemaData = catData;

                        } else {

                            // Example: catalogs {"a","b"} and schemas {"s1","s2"} give {a=[s1,s2],
                            // b=[s1,s2]}. The same schema array instance is shared by every key.
                            Hashtable tempTable = new Hashtable();
                            for (int i = 0; i < catalogArr.length; i++) {
                                tempTable.put(catalogArr[i], schemaArr);
                            }
                            tempCatSchemaData = tempTable;
                        }
                    }

                    catSchemaData = tempCatSchemaData;
                    break;
                case TABLE_COLUMNS:
                    // Null name pattern and null types list every table of every type in the
                    // current catalog and schema; null catalog or schema values mean those filters
                    // are not applied.
                    tableRS = dmd.getTables(currentCatalog, currentSchema, null,
                            null);
                    // column 2 of getTables holds the table name
                    String[] tableArr = getContents(currConn, tableRS,
                            2);
                    //  spl char test
                    Hashtable<TableColTreeNode, TableColTreeNode[]> tempClTData;
                    String quote = null;
                    boolean supportsMixedCase, supportsMixedCaseQuoted, storesLowerCase, storesUpperCase;
                    // Matches any character other than a letter or underscore, ignoring case.
                    // Example: "order_id" has no match, while "col1" and "unit price" match
                    // because of the digit and the space.
                    Pattern pc = Pattern.compile("[^a-z_]", Pattern.CASE_INSENSITIVE);
                    supportsMixedCase = false;
                    supportsMixedCaseQuoted = false;
                    storesLowerCase = false;
                    storesUpperCase = false;
                    // A single space marks "no quoting". If a metadata call throws partway, the
                    // values read so far stay and the rest stay false.
                    quote = " ";
                    try {
                        quote = dmd.getIdentifierQuoteString();
                        supportsMixedCase = dmd.supportsMixedCaseIdentifiers();
                        supportsMixedCaseQuoted = dmd.supportsMixedCaseQuotedIdentifiers();
                        storesLowerCase = dmd.storesLowerCaseIdentifiers();
                        storesUpperCase = dmd.storesUpperCaseIdentifiers();
                    } catch (SQLException e) {
                        // Driver can't read one of these values from metadata
                    }

                    if (tableArr.length > 0) {
                        Hashtable colData = new Hashtable();
                        // getColumns treats its table argument as a search pattern, so names
                        // containing the driver's escape string are escaped first. Example: escape
                        // "\" turns table "a\b" into the pattern "a\\b".
                        String escapeChar = dmd.getSearchStringEscape();
                        String doubleEscapeChar = escapeChar + escapeChar;
                        ResultSet mrs;

                        boolean escapeTableNames = false;
                        // Escaping is applied only when the product name equals one of these five
                        // names, ignoring case.
                        String dbName = dmd.getDatabaseProductName();
                        if (dbName.equalsIgnoreCase("postgresql") || dbName.equalsIgnoreCase("mysql") ||
                                dbName.equalsIgnoreCase("microsoft sql server") || dbName.equalsIgnoreCase("oracle") ||
                                dbName.equalsIgnoreCase("access")) {
                            escapeTableNames = true;
                        }
                        // For each table, columns are looked up with the raw name before any
                        // quoting, because the quoted form would not match the stored name.
                        for (int i = 0; i < tableArr.length; i++) {
                            if (escapeTableNames && (tableArr[i].contains(escapeChar))) {
                                // Escape the metadata search string
                                String escapedTableName = tableArr[i].replaceAll(Matcher.quoteReplacement(escapeChar), Matcher.quoteReplacement(doubleEscapeChar));
                                mrs = dmd.getColumns(currentCatalog, currentSchema, escapedTableName, null);
                            } else {
                                mrs = dmd.getColumns(currentCatalog, currentSchema, tableArr[i], null);
                            }
                            // Column index 3 of getColumns is the column name. A table without
                            // columns gives an empty array, so the node array holds only "(All)".
                            String[] colBuf = getContents(currConn, mrs, 3);
                            TableColTreeNode[] colDataBuf;
                            if (colBuf == null) {
                                colDataBuf = new TableColTreeNode[0];
                            } else {
                                // One extra slot: index 0 is the "(All)" pseudo-column and real
                                // columns go to 1..n, an offset getAllColumns undoes by removing
                                // index 0.
                                colDataBuf = new TableColTreeNode[colBuf.length + 1];
                                colDataBuf[0] = new TableColTreeNode("(All)",
                                        false);
                                for (int j = 1; j <= colBuf.length; j++) {
                                    // A column is wrapped in the quote string when it contains a
                                    // non-letter, non-underscore character and quoting is
                                    // available, or when only quoted identifiers keep mixed case
                                    // and the name differs from the case the database stores.
                                    // Example: with quote "\"" on an upper-case-storing database,
                                    // "Price" becomes "\"Price\"" and "PRICE" is unchanged.
                                    Matcher mc = pc.matcher(colBuf[j - 1]);
                                    // spl char test   
                                    if ((mc.find() && quote.equals(" ") == false)
                                            || (supportsMixedCase == false && supportsMixedCaseQuoted == true
                                            && ((storesUpperCase == true && colBuf[j - 1].toUpperCase().equals(colBuf[j - 1]) == false)
                                            || (storesLowerCase == true && colBuf[j - 1].toLowerCase().equals(colBuf[j - 1]) == false)))) {
                                        //if column name has spl char then add delimiters to that.
                                        colBuf[j - 1] = quote + colBuf[j - 1] + quote;
                                    }
                                    colDataBuf[j] = new TableColTreeNode(colBuf[j - 1], false);
                                    mc.reset();
                                }
                            }
                            // Same quoting rule for the table name, applied only after its columns
                            // were fetched; the quoted text becomes the map key.
                            Matcher mc = pc.matcher(tableArr[i]);
                            // spl char test   
                            if ((mc.find() && quote.equals(" ") == false)
                                    || (supportsMixedCase == false && supportsMixedCaseQuoted == true
                                    && ((storesUpperCase == true && tableArr[i].toUpperCase().equals(tableArr[i]) == false)
                                    || (storesLowerCase == true && tableArr[i].toLowerCase().equals(tableArr[i]) == false)))) {
                                //if table name has spl char then add delimiters to that.
                                tableArr[i] = quote + tableArr[i] + quote;
                            }
                            mc.reset();
                            TableColTreeNode tempNode = new TableColTreeNode(
                                    tableArr[i], false);
                            colData.put(tempNode,
                                    colDataBuf);
                        }
                        tempClTData = colData;

                    } else {
                        // No tables gives an empty map rather than null.
                        tempClTData = new Hashtable();
                    }
                    tableColData = tempClTData;
                    break;
            }
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * @return String[] array filled with the values of the result set
     * column at index queryType.
     */
    public String[] getContents(Connection c, ResultSet rs, int queryType) 
            throws SQLException {
        // Reads every column of every row, then keeps only the column whose 0-based index is
        // queryType.
        Vector retData;
        int colCount = 0;
        String[] f = null;
        try {
            // colCount is the stride used to turn the flat vector back into rows.
            colCount = rs.getMetaData().getColumnCount();
            
            databaseDMD sDMD = null;
            sDMD = new databaseDMD();
            retData = sDMD.dmdParseResultSetIntoVector(rs, colCount + 1);
            
            int size = retData.size();
            // A vector holding a single empty string counts as no rows, as does an empty vector or
            // a zero column count; these cases return an empty array, not null.
            if ( (size > 0 ) && 
                 (colCount > 0) &&
                 ((size != 1) || 
                  (((String) retData.elementAt(0)).length() != 0)) ) {
                            
                // Values are read in row-major order. Example: getTables with 10 columns and 3
                // rows gives 30 values, rows = 3, and with queryType 2 f[i] is element i*10+2.
                int rows = size / colCount;
                f = new String[rows];

                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < colCount; j++) {
                        // If queryType is not below colCount, no element matches and the entries
                        // stay null.
                        if (j == queryType) {
                            f[i] = (String) retData.elementAt(i * colCount + j);
                        } //end if
                    } //end for
                } //end for
            } else {
                f = new String[0];
            } //end if

            // The result set is closed here on success, so each call needs its own fresh result
            // set.
            rs.close(); //end rs   
        } catch (SQLException e) {
            f = null;
            throw e;
        }

        return f;
    }

    /**
     * Decodes the table location and sets currentCatalog
     * or currentSchema from it.
     */
    public void setCurrentCatSchema(FileLocation location) {
        // Parses the string made by getCurrentLocation, splitting on the same separator that
        // method uses for the platform.
        String currTabLoc = location.toString();
        String catalogName;
        String schemaName;
        String[] tableLocAr = null;
        try {
            catalogName = null;
            schemaName = null;
            String dbName;
            // split takes a regular expression, so the backslash is escaped twice: once for Java
            // and once for the regex.
            if (PlatformInfo.isWindows()) { 
                //On Windows, seperator is just a backslash, \
                //need to escape the backslash!
                tableLocAr = currTabLoc.split("\\\\");
            } else {
                //If URL starts with seperator, remove it!
                if (currTabLoc.startsWith("/")) {
                    // A leading slash would otherwise produce an empty first segment.
                    currTabLoc = currTabLoc.substring(1);
                }
                tableLocAr = currTabLoc.split("/");
            }

            // The first segment replaces the catalog if one is currently set, otherwise the
            // schema, and the other field is cleared. Example: "sales/dbo" with a catalog set
            // gives catalog "sales" and schema "dbo"; "sales" alone gives catalog "sales" and
            // schema null.
            if (tableLocAr.length > 0) {
                dbName = new String(tableLocAr[0]);
                dbName = URLDecoder.decode(dbName, "UTF-8");
                if (currentCatalog != null) {
                    catalogName = dbName;
                    currentSchema = null;
                    currentCatalog = catalogName;
                } else {
                    schemaName = dbName;
                    currentCatalog = null;
                    currentSchema = schemaName;
                }
            } //end if
            // Any second segment always becomes the schema.
            if (tableLocAr.length > 1) {
                String schTabName = new String(tableLocAr[1]);
                schTabName = URLDecoder.decode(schTabName, "UTF-8");
                schemaName = schTabName;
                currentSchema = schemaName;
            } //end if
            //set tree data now sch/catalog info is available.
            setTreeData(TABLE_COLUMNS);
        } catch (Exception e) {
            //If exceptions occur while decoding table locations, catalog and schema names
            String metaDataerr = DatabaseToolUtils.getResourceString(
                    "catSchemaChange_error") + e.getMessage();
            // Any failure, including an SQLException from the refill, is shown to the user. Fields
            // already changed above keep their new values.
            MJOptionPane.showMessageDialog(new JFrame(), metaDataerr,
                    DatabaseToolUtils.getResourceString("noMetaData_title"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Determine default catalog (database) for current connection.
     * 
     */
    private String getDefaultCatalog() {
        // Null when the connection throws; the driver itself may also report null.
        String defCat = null;
        try {
            Connection currConn = dbConn.getConnectionObject();
            defCat = currConn.getCatalog();
        } catch (SQLException e) {
        }
        return defCat;
    }

    /**
     * Determine default schema for current connection.
     * 
     */
    private String getDefaultSchema() {
        // Product names are compared whole, ignoring case. Every other product, and any
        // SQLException, leaves the schema null.
        String defSch = null;
        try {
            Connection conn = dbConn.getConnectionObject();
            DatabaseMetaData dmd = conn.getMetaData();
            String dbName = dmd.getDatabaseProductName();
            // SQL Server and PostgreSQL are asked for their current schema with a one-row query;
            // the statement is closed after reading.
            if (dbName.compareToIgnoreCase("Microsoft SQL Server") == 0) {
                String query = "SELECT SCHEMA_NAME()";
                Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery(query);
                if (rs.next()) {
                    defSch = rs.getString(1);
                    rs.close(); //end rs
                } //end if	
                st.close(); //end st
            } else if (dbName.compareToIgnoreCase("PostGreSQL") == 0) {
                String query = "SELECT CURRENT_SCHEMA()";
                Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery(query);
                if (rs.next()) {
                    defSch = rs.getString(1);
                    rs.close(); //end rs
                } //end if
                st.close(); //end st
            } else if (dbName.compareToIgnoreCase("Oracle") == 0) {
                // Retrieve current user name to use as default schema
                defSch = dmd.getUserName();
            } //end if
        } catch (SQLException e) {
        }
        return defSch;
    } //end getDefaultSchema

    /**
     * Open Login Dialog.
     */
    public static void openLoginDialog(Vector<String> conn) {
        // Element 0 is the previously used data source name and element 1, if present, the
        // previous username; both only prefill the dialog.
        final Vector<String> preConn = conn;
        // The data source list is read on the MATLAB thread, and the dialog is built on the event
        // dispatch thread. An exception is returned as the result so the second step can report
        // its message.
        MatlabWorker matlabDataSourceWorker = new MatlabWorker() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                Object result = null;
                try {
                    result = eval("getdatasources", 1);
                } catch (Exception e) {
                    result = e;
                }
                return result;
            }//end runOnMatlabThread

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                // A null result is reported with the no-data-sources message, and an exception
                // with its own message.
                if((result instanceof Exception)||result==null){
                   // No result at all is reported as no data sources.
                   MJOptionPane.showMessageDialog(new JFrame(), 
                      result == null ? DatabaseToolUtils.getResourceString("noDataSources_error") : ((Exception)result).getMessage(),
                      DatabaseToolUtils.getResourceString(
                         "dataSourcesRetrievalError_title"),
                      JOptionPane.ERROR_MESSAGE);
                }
                else{ 
                    try{    
                       // A result that is not a String[] fails the cast here and is reported with
                       // the generic no-data-sources message.
                       createLoginDialog((String[])result,preConn);
                    }catch(Exception e){
                      MJOptionPane.showMessageDialog(new JFrame(), 
                            DatabaseToolUtils.getResourceString(
                                  "noDataSources_error"),
                            DatabaseToolUtils.getResourceString(
                                  "noDataSourcesError_title"),
                            JOptionPane.ERROR_MESSAGE);
                    }
                }
            }//end runOnAWTEventDispatchThread
        };//end anonymous inner class
        matlabDataSourceWorker.start();        
    } //end openLoginDialog   

    /*
     *  Creates Login Dialog.
     * 
     */
    private static void createLoginDialog(String[] dataSources,
            Vector<String> preConn) {
        // The dialog's owner is the window holding the client named "DatabaseToolClient".
        MJFrame mainWindow = (MJFrame) SwingUtilities.windowForComponent(
                MatlabDesktopServices.getDesktop().
                getClientByName("DatabaseToolClient"));
        // Modal, so show() at the end blocks until the dialog is disposed by Cancel, by closing,
        // or by a successful connection.
        final MJDialog dialog = new MJDialog(mainWindow,
                DatabaseToolUtils.getResourceString("connectDialog_title"),
                true);
        dialog.setName("connectDialog");
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setResizable(false);
        MJPanel topPanel = new MJPanel(new BorderLayout());
        // Three rows of label and field pairs, filled in the order of the add calls below.
        MJPanel fieldPanel = new MJPanel(new MGridLayout(3, 2, 20, 10));
        final MJPanel buttonPanel = new MJPanel(new MGridLayout(1, 2));
        MJPanel bottomPanel = new MJPanel(new BorderLayout());
        MJPanel mbottomPanel = new MJPanel();
        MJPanel mtopPanel = new MJPanel();
        MJComboBox dataSourceInput = new MJComboBox(dataSources);
        dataSourceInput.setName("connectDialog:dataSourceCombo");
        MJLabel datasourceLabel = new MJLabel(
                DatabaseToolUtils.getResourceString("datasourceLabel_title"),
                SwingConstants.TRAILING);

        MJLabel usernameLabel = new MJLabel(DatabaseToolUtils.getResourceString(
                "usernameLabel_title"),
                SwingConstants.TRAILING);

        MJLabel passLabel = new MJLabel(DatabaseToolUtils.getResourceString(
                "passwordLabel_title"),
                SwingConstants.TRAILING);

        final MJFormattedTextField usernameInput = new MJFormattedTextField();
        usernameInput.setName("connectDialog:username");
        usernameInput.setColumns(10);
        // Username and password fields take the combo box's preferred size so the three inputs
        // line up.
        usernameInput.setPreferredSize(new Dimension(
                dataSourceInput.getPreferredSize().width,
                dataSourceInput.getPreferredSize().height));
        final JPasswordField passwordInput = new JPasswordField();
        passwordInput.setName("connectDialog:password");
        passwordInput.setColumns(10);
        passwordInput.setPreferredSize(new Dimension(
                dataSourceInput.getPreferredSize().width,
                dataSourceInput.getPreferredSize().height));
        
        // check for connection params
        if(preConn!=null && preConn.size()>0) {
            // Prefill only happens when the previous data source is still offered; the username is
            // set only in that case.
            String prevDsName =  preConn.get(0);
            String prevUserName =  "";
            if(preConn.size()>1) {
                prevUserName =  preConn.get(1);
            }
            if(Arrays.asList(dataSources).contains(prevDsName)) {
                dataSourceInput.setSelectedItem(prevDsName);
                usernameInput.setText(prevUserName);
            }
        }
        
        MJButton cancelButton = new MJButton(
                DatabaseToolUtils.getResourceString("cancelButton_title"));
        cancelButton.setName("connectDialog.cancel");
        final MJButton okButton = new MJButton(
                DatabaseToolUtils.getResourceString("okButton_title"));
        okButton.setName("connectDialog.ok");
        
        // Pressing Enter in the password field triggers the same handler as the OK button.
        passwordInput.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }//end keyTyped

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    okButton.doClick();
                }
            }//end keyPressed

            @Override
            public void keyReleased(KeyEvent e) {
            }//end keyReleased
        });
        datasourceLabel.setLabelFor(dataSourceInput);
        usernameLabel.setLabelFor(usernameInput);
        passLabel.setLabelFor(passwordInput);
        //set listener for Connect button.
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Inputs are read on the event dispatch thread before the worker starts, and the
                // final copies are used on the other threads.
                final String datasource = (String) dataSourceInput.
                        getSelectedItem();
                final String username = usernameInput.getText();
                final String password = new String(passwordInput.
                        getPassword());
                // Stays empty unless the parameter lookup returns a full property set; its
                // emptiness later picks the connection path.
                final Properties connProps = new Properties();
                MatlabWorker databaseWorker = new MatlabWorker() {
                    Object result = null;

                    @Override
                    public
                            Object runOnMatlabThread() throws Exception {
                        Object[] fevalArgs = {datasource};
                        try {
                            // Looks up JDBC parameters for the chosen data source with one output;
                            // an exception is returned as the result.
                            result = feval("database.internal.getJdbcParams",
                                    fevalArgs,1);
                        } catch (Exception e) {
                            return e;
                        }//end try-catch
               
                        return result;
                    }//end runOnMatlabThread

                    @Override
                    public void runOnAWTEventDispatchThread(Object result) {
                        // A wait cursor on the glass pane covers the connect and metadata load; it
                        // is cleared at the end of this method.
                        RootPaneContainer root = (RootPaneContainer) dialog.
                                getRootPane().getTopLevelAncestor();
                        root.getGlassPane().setCursor(
                                Cursor.getPredefinedCursor(
                                Cursor.WAIT_CURSOR));
                        root.getGlassPane().setVisible(true);
                        String jdbcDriver = null;
                        String jdbcURL = null;

                        // An exception result is shown here and then fails the Object[] cast
                        // below, leaving connPropFields null, so the connection falls back to the
                        // data source name.
                        if ((null != result) && 
                            (result instanceof Exception) ) {
                           MJOptionPane.showMessageDialog(new JFrame(),
                               ((Exception)result).getMessage(),
                               DatabaseToolUtils.getResourceString(
                                     "getParamsError_title"),
                               JOptionPane.ERROR_MESSAGE);
                        }//end if

                        if (null != result ) {
                            Object[] connPropFields = null;
                           
                            try{
                                connPropFields = (Object[]) result;
                            }catch(Exception ex){
                               //result is not an array
                               connPropFields = null;
                            }
                            
                            // At least seven elements are required. When index 3 is not a String,
                            // indexes 1 and 2 are read as driver and URL; otherwise indexes 0 to 5
                            // fill the properties.
                            if (connPropFields != null &&
                                connPropFields.length>=7) {
                                if (!(connPropFields[3] instanceof String)) {
                                    //without a server entry, elements 1 and 2
                                    //are the jdbc driver name and url
                                    jdbcDriver = (String) connPropFields[1];
                                    jdbcURL = (String) connPropFields[2];

                                } else { // valid connection properties

                                    connProps.put("DataSourceName",
                                            (String) connPropFields[0]);
                                    connProps.put("DataSourceClass",
                                            (String) connPropFields[1]);
                                    connProps.put("Vendor",
                                            (String) connPropFields[2]);
                                    connProps.put("Server",
                                            (String) connPropFields[3]);
                                    connProps.put("PortNumber",
                                            (String) connPropFields[4]);
                                    connProps.put("Database",
                                            (String) connPropFields[5]);

                                    // element 6 may be null if AuthType is not required
                                    if (null != connPropFields[6]  && 
                                         ((String) connPropFields[2]).equals("MICROSOFT SQL SERVER")) {
                                        connProps.put("AuthType",
                                                connPropFields[6]);
                                    }
                                    if (null != connPropFields[6]  && 
                                         ((String) connPropFields[2]).equals("ORACLE")) {
                                        connProps.put("DriverType",
                                                connPropFields[6]);
                                    }
                                } //end if (!(connPropFields[3] instanceof String))
                            } //end if
                        }//end if

                        databaseConnect utilConn = null;
                        // Priority: the full property set first, then an explicit driver and URL,
                        // then a connection by data source name.
                        if (!connProps.isEmpty()) {
                            // valid connection parameters are present
                            utilConn = new databaseConnect(
                                    (String) connProps.get("Database"),
                                    username, password,
                                    connProps);
                        } else if (jdbcDriver != null) { 
                            //valid jdbc driver is present
                            utilConn = new databaseConnect("",
                                    username, password, jdbcDriver, jdbcURL);
                        } else {
                            
                            //connection via data source name
                            utilConn = new databaseConnect(datasource,
                                    username, password);
                        } //end if (!connProps.isEmpty())
                        // Applied on every path, so the client always shows the name chosen in the
                        // combo box.
                        utilConn.setDataSourceName(datasource);
                        // The returned flags feed both validConnectionMade and
                        // getConnectionMessage.
                        Vector csbFlag = utilConn.makeDatabaseConnection();

                        if(utilConn.validConnectionMade(csbFlag)){                         
                            // The constructor resolves the defaults that the TABLE_COLUMNS load
                            // filters on. Both tree loads finish before the client opens, and the
                            // dialog is disposed only on success so the user can retry after a
                            // failure.
                            DataAccess dAccess = new DataAccess(utilConn);
                            try {   
                                //calculate and store all the metadata
                                dAccess.setTreeData(CATALOG_SCHEMA);
                                dAccess.setTreeData(TABLE_COLUMNS);
                                //open MJClient with given dAccess
                                DatabaseToolClient.open(dAccess);
                                dialog.dispose();
                             }catch (SQLException e) {
                                String metaDataerr = DatabaseToolUtils.
                                        getResourceString("metaData_error") + 
                                        e.getMessage();
                                MJOptionPane.showMessageDialog(new JFrame(), metaDataerr,
                                        DatabaseToolUtils.getResourceString(
                                        "noMetaData_title"),
                                        JOptionPane.ERROR_MESSAGE); 
                            }//end try
                        } else {
                            String connErrorString = 
                                 utilConn.getConnectionMessage(csbFlag);
                            MJOptionPane.showMessageDialog(new JFrame(), 
                                    connErrorString,
                                    DatabaseToolUtils.getResourceString(
                                        "noConnection_title"),
                                    JOptionPane.ERROR_MESSAGE);
                        } //end if connectionMade
                        root.getGlassPane().setCursor(
                                Cursor.getDefaultCursor());
                        root.getGlassPane().setVisible(false);
                    }//end runOnAWTEventDispatchThread
                };//end anonymous class databaseWorker
                
                databaseWorker.start();
            }//end actionPerformed
        });

        //Set listener for Cancel button.
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Disposing ends the modal show() call in createLoginDialog.
                dialog.dispose();
            }//end actionPerformed
        });
        topPanel.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));
        fieldPanel.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fieldPanel.add(datasourceLabel);
        fieldPanel.add(dataSourceInput);
        fieldPanel.add(usernameLabel);
        fieldPanel.add(usernameInput);
        fieldPanel.add(passLabel);
        fieldPanel.add(passwordInput);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        bottomPanel.add(mtopPanel, BorderLayout.CENTER);
        bottomPanel.add(buttonPanel, BorderLayout.EAST);
        topPanel.add(fieldPanel, BorderLayout.NORTH);
        topPanel.add(mbottomPanel, BorderLayout.CENTER);
        topPanel.add(bottomPanel, BorderLayout.SOUTH);
        // Nesting: the fields sit at the top of topPanel and the bottom panel holds the OK and
        // Cancel buttons on its east side.
        dialog.getContentPane().add(topPanel);
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getRootPane());
        // Blocks here until the dialog is disposed, because it is modal.
        dialog.show();
    }//end createLoginDialog

    /** 
     * Open JdbcConfigDialog.
     *
     */
    public static void openJdbcDialog() {
        // Same owner lookup as createLoginDialog; the cast expects that window to be an MJFrame.
        MJFrame mainWindow = (MJFrame) SwingUtilities.windowForComponent(
                MatlabDesktopServices.getDesktop().
                getClientByName("DatabaseToolClient"));
        JdbcConfigDialog jCD = new JdbcConfigDialog(mainWindow);
        jCD.setAllJdbc();
    }//end openJdbcDialog  

    /**
     * Runs the Query represented in the String selectQuery
     * with maximum number of rows specified in databasePrefs.
     * A query that is still running is cancelled first.
     *
     */
    public void runQuery() {
        // cancel(true) may interrupt the old worker. Its done() then restores the tableData it
        // found instead of clearing it.
        if (queryRunner != null && !queryRunner.isDone()) {
            queryRunner.cancel(true);
        }
        // A SwingWorker runs only once, so each query needs a new instance.
        queryRunner = new QueryRunner();
        queryRunner.execute();
    }//end runQuery  

    /**
     * Runs the Query represented in the String selectQuery
     * with maximum number of rows specified in databasePrefs.
     * If the number of rows returned by selectQuery reaches
     * the maximum number the SELECT COUNT(1) query is run
     * to determine the actual number of rows of data.
     *
     */
    class QueryRunner extends SwingWorker {

        /**
         * Kept as a field so done() can close it after a cancellation or failure.
         */
        Statement st;

        @Override
        protected Vector doInBackground() throws Exception {
            fetchTheData retData = null;
            ResultSet rs = null;
            Vector previewData = null;
            // Errors from these two lines escape the catch below, surface in done() through get(),
            // and leave tableData null.
            Connection currConn = dbConn.getConnectionObject();
            st = currConn.createStatement();
            try {
                databasePrefs dbPIns = new databasePrefs();
                Integer pMaxRows = dbPIns.getNumberRowsPreviewed();
                try {
                    // Caps the preview at the preference value; a driver that rejects the cap
                    // returns every row.
                    st.setMaxRows(pMaxRows);
                } catch (SQLException e) {
                    //set max rows not supported by this driver.
                    // let the driver return limitless rows
                }
                rs = st.executeQuery(selectQuery);
                Object[][] tData = null;
                retData = new fetchTheData(currConn, rs, selectQuery, pMaxRows);
                Vector fData = null;
                int rowsF = 0;
                String charDelim = dbPIns.getNullStringRead();
                String NumDelim = dbPIns.getNullNumberRead();
                int colCount = rs.getMetaData().getColumnCount();
                String[] colNames = new String[colCount];
                for (int i = 0; i < colCount; i++) {
                    // JDBC column indexes are 1-based, so name i comes from column i + 1.
                    colNames[i] = rs.getMetaData().getColumnName(i + 1);
                }

                fData = retData.dataFetch(rs.getMetaData(),
                        charDelim, NumDelim);
                // A read error part way through is reported, not shown as a shorter preview.
                if (retData.getErrorOrWarningMessage() != null) {
                    throw new SQLException(retData.getErrorOrWarningMessage());
                }
                // Turns the row-major vector into rows. Example: 6 values with 3 columns give 2
                // rows of 3.
                if (fData.size() > 0 && colCount > 0) {
                    rowsF = fData.size() / colCount;
                    tData = new Object[rowsF][colCount];
                    for (int i = 0; i < rowsF; i++) {
                        for (int j = 0; j < colCount; j++) {
                            tData[i][j] = fData.elementAt(i * colCount + j);
                        }
                    }
                }
                rs.close(); //end rs
                // A fetch of exactly the cap counts as possibly truncated. Example: with a cap of
                // 1000 and 2 columns, 2000 values trigger the count query.
                if (fData.size() != 0 && fData.size() == (pMaxRows * colCount)) {
                    //more rows maybe available
                    String useRowCount = "SELECT COUNT(1) "
                            + selectQuery.substring(selectQuery.indexOf(" FROM ") + 1);
                    ResultSet rowCountSet = null;
                    int row_count = -1;

                    //ORDER BY clause is not accepted in the count query
                    //by some drivers.
                    if (useRowCount.contains("ORDER BY")) {
                        useRowCount = useRowCount.substring(0,
                                useRowCount.indexOf("ORDER BY") - 1);
                    }
                    try {
                        // Limits the count query to 5 seconds. A timeout or any other failure of
                        // the count query is swallowed, leaving row_count at -1.
                        st.setQueryTimeout(5);//5 seconds timeout
                    } catch (SQLException e) {
                        //set time out is not supported by this driver
                        // let driver run the query
                    }
                    try {
                        rowCountSet = st.executeQuery(useRowCount);
                    } catch (SQLException e) {
                    }
                    if (rowCountSet != null && rowCountSet.next()) {
                        row_count = rowCountSet.getInt(1);
                        rowCountSet.close(); //end rowCountSet
                    }

                    // -1 means the total is unknown, while the preview still holds the capped
                    // rows.
                    rowCount = row_count;
                } else if (colCount != 0) {
                    // return all records
                    rowCount = fData.size() / colCount;
                } else {
                    rowCount = fData.size();
                }

                // Consumers read the result by position: index 0 the row count, index 1 the row
                // array, and index 2 the column names.
                previewData = new Vector(3);
                if (tData == null) {
                    // An empty result yields an empty array instead of null.
                    tData = new Object[0][];
                }
                previewData.add(rowCount);
                previewData.add(tData);
                previewData.add(colNames);
                st.close(); //end st  
            } catch (SQLException e) {
                //If user changes location explorer while queryRunner is running, 
                //this exception is not valid as this connection is cancelled
                if (!isCancelled()) { 
                    // Only failures of a query that was not cancelled are reported, and the shown
                    // message is a copy taken before leaving this thread.
                    final String previewError = e.getMessage();
                    // The dialog is shown on the event dispatch thread, not on this worker.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            MJOptionPane.showMessageDialog(new JFrame(), previewError,
                                    DatabaseToolUtils.getResourceString("noPreview_title"),
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    });
                    // A null result makes done() clear tableData.
                    previewData = null;
                    st.close();
                }
            }
            return previewData;
        }//end doInBackground()

        @Override
        protected void done() {
            Object result = null;
            // A cancellation restores the earlier tableData. A thrown exception, like a null
            // returned by doInBackground after an error, leaves no data.
            Vector temp = tableData;
            try {
                result = get();
                tableData = (Vector) result;
            } catch (Exception e) {
                try {
                    // Closes the statement on the failure and cancellation paths; on success
                    // doInBackground already closed it.
                    if (st != null) {
                        st.close();
                    }
                } catch (SQLException e1) {
                }
                tableData = e instanceof CancellationException ? temp : null;
            }
        }//end done()  
    }//end class QueryRunner

    /**
	 * @param allSelectedTables
	 */
	public ArrayList<DatabaseTable> getAllColumns(
			ArrayList<DatabaseTable> allSelectedTables) {
		// Null input gives null. Otherwise there is one DatabaseTable per selected table, in the
		// same order.
		ArrayList<DatabaseTable> retVal  = null;
		if(allSelectedTables != null){
			retVal = new ArrayList<DatabaseTable>(allSelectedTables.size());
			for(DatabaseTable table : allSelectedTables){
				String tableName = table.getName();
				// Drops any qualifier before the last dot. Example: "dbo.Orders" becomes "Orders",
				// which must match a tableColData key exactly, including any quotes added in
				// setTreeData.
				if(tableName.contains("."))
					tableName = tableName.substring(tableName.lastIndexOf(".") + 1);
				//data to show All the columns
				ArrayList<TableColTreeNode> allColumnsData = new ArrayList<TableColTreeNode>(Arrays
						.asList(tableColData.get(new TableColTreeNode(tableName, false ))));
				DatabaseTable tempTable = new DatabaseTable(tableName);
				// Index 0 is always the "(All)" node added by setTreeData, so only real columns
				// are copied.
				allColumnsData.remove(0); // removed (All) node
				for(TableColTreeNode columnNode : allColumnsData){
					tempTable.addColumn(columnNode.getText());
				}
				retVal.add(tempTable);
			}
		}
		return retVal;
	}

	/**
	 * @param query
	 * @param tablename
	 * @param new_row
	 */
	public void importData(String query, String tablename, String new_row, FadingAcknowledgementWindow fawin) {
        //set the resultSet
        Statement st = null;
        try {
            Connection conn = dbConn.getConnectionObject();
            st = conn.createStatement();
            databasePrefs dbPIns = new databasePrefs();
            // Each batch holds up to this many rows, and the same value is passed to fetchTheData
            // as its per-fetch size.
            Integer iBSize = dbPIns.getImportBatchSize();
            ResultSet rs = st.executeQuery(query);
            rs.getMetaData();
            fetchTheData retData = new fetchTheData(conn, rs, query, iBSize);
            String charDelim = dbPIns.getNullStringRead();
            String NumDelim = dbPIns.getNullNumberRead();
            Vector fData1 = null;
            // Names and JDBC type codes come from 1-based metadata columns and are stored 0-based.
            int colNum = rs.getMetaData().getColumnCount();
            String[] colNames = new String[colNum];
            int[] colType = new int[colNum];  
            for(int i=0; i<colNum; i++){
            	colNames[i] = rs.getMetaData().getColumnName(i+1);
            	colType[i] = rs.getMetaData().getColumnType(i+1);
            }
            fData1 = retData.dataFetch(rs.getMetaData(), charDelim, NumDelim);
        	 
            int batch_count = 0;
            // These values are shared by every importer thread, so they are set before the first
            // one starts. rowCount is the value last stored by QueryRunner.
            DataImporter.setStaticParams(rowCount, colNum, colNames, colType,tablename, new_row, fawin,false );
            
            //Create a new Thread to handle each Batch of data:
            while(true){
            	// A read error ends the import with its message, and its partial batch is not
            	// handed on.
            	if (retData.getErrorOrWarningMessage() != null) {
            		throw new SQLException(retData.getErrorOrWarningMessage());
            	}
            	// Each batch gets its own thread and index, and nothing waits for earlier threads
            	// to finish.
            	DataImporter dataThread = new DataImporter(fData1, batch_count);
            	dataThread.start();
            	// Example: with a batch size of 500 and 1200 rows, batches of 500, 500 and 200
            	// start with indexes 0, 1 and 2. With exactly 1000 rows, a third, empty batch is
            	// still started with index 2.
            	if((fData1.size()/colNum) >= iBSize){
            		//Go for another Batch, as each Batch has iBSize number of rows of Data
            		fData1 = retData.dataFetch(rs.getMetaData(), charDelim, NumDelim);
            		batch_count++;
            	}
            	else{
            		//A batch smaller than iBSize is the last one, so no more
            		//DataImporter Threads are started.
            		break;
            	}
            }
        } catch (SQLException e) {
            // Only SQLExceptions are shown here. Importer threads that have already started keep
            // running.
            MJOptionPane.showMessageDialog(new JFrame(), e.getMessage(),
                    DatabaseToolUtils.getResourceString("importError_title"),
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            // The batches are already copied out, so closing the statement, and with it the
            // result set, loses nothing.
            try {
                if (st != null) {
                    st.close();
                }
            } catch (SQLException e) {
            }
        } //end try        		
	}	
}
