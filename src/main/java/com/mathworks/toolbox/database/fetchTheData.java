/*
 * Pulls rows from a JDBC result set and turns them into column data. dataFetchNative and
 * dataFetchFast fill dataReturn with one typed list per column, and the get…DataList methods read
 * those lists back by 1-based column number. dataFetch instead returns every value in one
 * row-major Vector, which VectorToDouble, VectorToNumber and VectortoStringVector slice by row and
 * column. Each fetch call continues from the cursor's current position, adds its rows to the
 * running total in rowCount and keeps the message of any failure. The metadata helpers wrap
 * ResultSetMetaData calls and turn an SQLException into a sentinel value. getTheMetaData supplies
 * the metadata object that the fetch methods take, and setCursorPos can place the cursor before a
 * fetch.
 */
package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;
import com.mathworks.toolbox.database.utilities.booleanArrayList;
import com.mathworks.toolbox.database.utilities.byteArrayList;
import com.mathworks.toolbox.database.utilities.doubleArrayList;
import com.mathworks.toolbox.database.utilities.floatArrayList;
import com.mathworks.toolbox.database.utilities.intArrayList;
import com.mathworks.toolbox.database.utilities.longArrayList;
import com.mathworks.toolbox.database.utilities.shortArrayList;
import com.mathworks.toolbox.database.utilities.stringArrayList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

/**
 * An instance is called repeatedly on one result set: rowCount grows across calls, while
 * dataReturn and lastBatchRowCount describe only the latest typed fetch.
 */
public class fetchTheData extends databaseConnect implements AutoConvertStringToMatlabChar {
    /**
     * The cursor that every fetch, cursor and metadata method works on; the no-argument
     * constructor leaves it null, and getCursorPos then throws NullPointerException.
     */
    ResultSet		dataResultSet = null;
    Connection		dBaseConnection = null;
    boolean			dbWindow = false;
    String			queryString = "";
    /**
     * dataField is the column cursor shared by the fetch loops: 0-based in dataFetchNative and
     * dataFetchFast, where the JDBC index is dataField + 1, and 1-based in dataFetch. columnCount
     * is overwritten by maximumColumns and by each fetch.
     */
    int				dataField = 1, columnCount;
    /**
     * rowCount is the total over all fetch calls and is never reset here; lastBatchRowCount is
     * zeroed at the start of each fetch. rowLimit 0 means no per-call limit, and batchSize 0 means
     * no batch cap in the typed fetches.
     */
    int				rowCount = 0, rowLimit = 0, batchSize = 0, lastBatchRowCount;
    /**
     * Holds the message of the most recent exception a fetch method caught; a later successful
     * fetch does not clear it.
     */
    String			errorOrWarningMessage;
    /**
     * One list per column, with index 0 for column 1, rebuilt by every dataFetchNative or
     * dataFetchFast call, so the lists of an earlier batch are dropped; each element's class
     * depends on the column type and on which of the two methods filled it.
     */
    Object			dataReturn[];

    /**
     * Leaves every field at its default, so no result set is attached and no method here attaches
     * one later.
     */
    public fetchTheData() {
    }

    /**
     * Leaves rowLimit and batchSize at 0, so a typed fetch reads every remaining row in one call.
     */
    public fetchTheData(ResultSet aResultSet) {
        dataResultSet = aResultSet;
    }


    public fetchTheData(Connection DBconnect, ResultSet aResultSet, String query) {
        dataResultSet = aResultSet;
        dBaseConnection = DBconnect;
        dbWindow = false;
        queryString = query;
    }

    public fetchTheData(Connection DBconnect, ResultSet aResultSet, String query, boolean window) {
        dataResultSet = aResultSet;
        dBaseConnection = DBconnect;
        dbWindow = window;
        queryString = query;
    }

    /**
     * rows becomes rowLimit. With batchSize still 0, the stop test in the typed fetches never
     * fires, so they read to the end, while dataFetch stops each call after rows rows.
     */
    public fetchTheData(Connection DBconnect, ResultSet aResultSet, String query, int rows) {
        dataResultSet = aResultSet;
        dBaseConnection = DBconnect;
        dbWindow = false;
        rowLimit = rows;
        queryString = query;
    } // with row limit

    public fetchTheData(Connection DBconnect, ResultSet aResultSet, String query, int rows, boolean window) {
        dataResultSet = aResultSet;
        dBaseConnection = DBconnect;
        dbWindow = window;
        rowLimit = rows;
        queryString = query;
    }

    /**
     * The only constructor that sets batchSize, and so the one that makes dataFetchNative and
     * dataFetchFast return in batches.
     */
    public fetchTheData(Connection DBconnect, ResultSet aResultSet, String query, int rows, int fetchSize) {
        dataResultSet = aResultSet;
        dBaseConnection = DBconnect;
        dbWindow = false;
        rowLimit = rows;
        queryString = query;
        batchSize = fetchSize;
    } // with row limit and batch size

    /**
     * Each getter takes a 1-based column number and casts the list dataReturn holds for that
     * column, so it must follow a typed fetch and match the list class that fetch chose. After
     * dataFetchFast, for example, an INTEGER column holds a doubleArrayList, so getIntDataList
     * throws ClassCastException there and getDoubleDataList is the one to call.
     */
    public byte[] getByteDataList(int idx) {
        return ((byteArrayList) dataReturn[idx - 1]).toArray();
    }

    public short[] getShortDataList(int idx) {
        return ((shortArrayList) dataReturn[idx - 1]).toArray();
    }

    public int[] getIntDataList(int idx) {
        return ((intArrayList) dataReturn[idx - 1]).toArray();
    }

    public long[] getLongDataList(int idx) {
        return ((longArrayList) dataReturn[idx - 1]).toArray();
    }

    public float[] getFloatDataList(int idx) {
        return ((floatArrayList) dataReturn[idx - 1]).toArray();
    }

    public double[] getDoubleDataList(int idx) {
        return ((doubleArrayList) dataReturn[idx - 1]).toArray();
    }

    /**
     * Date, time and timestamp values are stored as strings, so this cast is the same one
     * getStringDataList makes.
     */
    public String[] getDateTimeDataList(int idx) {
        return ((stringArrayList) dataReturn[idx - 1]).toArray();
    }

    public boolean[] getBooleanDataList(int idx) {
        return ((booleanArrayList) dataReturn[idx - 1]).toArray();
    }

    public String[] getStringDataList(int idx) {
        return ((stringArrayList) dataReturn[idx - 1]).toArray();
    }

    /**
     * Binary columns, OTHER and ARRAY columns, and every unmatched column type land here. A NULL
     * appears as the nullString element.
     */
    public Object[] getObjectDataList(int idx) {
        return ((ArrayList) dataReturn[idx - 1]).toArray();
    }

    /**
     * Returns a two-element Vector: index 0 is a Boolean telling whether metadata was obtained,
     * and index 1 is the ResultSetMetaData or null. validResultSet and getValidResultSet read
     * those two slots. Only SQLException is caught.
     */
    public Vector getTheMetaData() {
        Vector metaDataAvailable = new Vector();
        ResultSetMetaData dbAllMetaData = null;
        try {
            dbAllMetaData = dataResultSet.getMetaData(); // all meta-data for a result set
            metaDataAvailable.addElement(new Boolean(true));
            metaDataAvailable.addElement(dbAllMetaData);
        } catch (SQLException e) {
            dbAllMetaData = null; // no meta-data available
            metaDataAvailable.addElement(new Boolean(false));
            metaDataAvailable.addElement(dbAllMetaData);
        }
        return metaDataAvailable;
    } // getTheMetaData

    public boolean validResultSet(Vector metaDataAvailable) {
        // Auto-unboxing turns the stored Boolean into the primitive result; the Vector must come
        // from getTheMetaData, or the cast or the index can fail.
        Boolean tmp = (Boolean) metaDataAvailable.elementAt(0);
        return tmp;
    }

    public ResultSetMetaData getValidResultSet(Vector metaDataAvailable) {

        return (ResultSetMetaData) metaDataAvailable.elementAt(1);
    }

    /**
     * Returns the driver's current row number, which JDBC defines as 0 when there is no current
     * row; an SQLException from the driver is rethrown unchanged.
     */
    public int getCursorPos() throws Exception {
        if (dataResultSet == null) {
            throw new NullPointerException();
        }
        try {
            return dataResultSet.getRow();
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * rowsRead restarts at 0 in every fetch call, so the limit caps the rows of each call rather
     * than the total. A new value takes effect from the next call.
     */
    public void updateRowLimit(int newLimit) {
        rowLimit = newLimit;
    }

    /**
     * Returns -1 when the metadata call fails; the other int helpers below use the same sentinel,
     * apart from columnType.
     */
    public int columnWidth(int columnNumber, ResultSetMetaData dbAllMetaData) {
        try {
            return dbAllMetaData.getColumnDisplaySize(columnNumber);
        } catch (SQLException e) {
            return -1;
        }
    } // columnWidth

    /**
     * Besides returning the count, stores it in columnCount; on failure it returns -1 and leaves
     * columnCount at its previous value.
     */
    public int maximumColumns(ResultSetMetaData dbAllMetaData) {
        try {
            columnCount = dbAllMetaData.getColumnCount();
        } catch (SQLException e) {
            return -1;
        }
        return columnCount;
    } // method maximumColumns

    /**
     * rowsFetched and getTotalRowsFetched both return the running total, while
     * lastBatchRowsFetched returns only the rows of the latest call.
     */
    public int rowsFetched() {
        return rowCount;
    }

    public int lastBatchRowsFetched() {
        return lastBatchRowCount;
    }

    /**
     * A failing statement call gives -1, which is distinct from the 0 that means no limit.
     */
    public int maximumRowsReturned(Statement stmt) {
        try {
            // A value of 0 from getMaxRows means no limit.
            return stmt.getMaxRows();
        } catch (SQLException e) {
            return -1;
        }
    } // method maximumRowsReturned

    /**
     * -1000 matches no case in the fetch switches, so a column whose type cannot be read falls to
     * the default branch and is collected with getObject.
     */
    public int columnType(int columnIndex, ResultSetMetaData dbAllMetaData) {
        try {
            return dbAllMetaData.getColumnType(columnIndex);
        } catch (SQLException e) {
            return -1000;
        }
    } // columnType

    public String columnName(int columnIndex, ResultSetMetaData dbAllMetaData) {
        try {
            return dbAllMetaData.getColumnName(columnIndex);
        } catch (SQLException e) {
            return null;
        }
    } // columnName

    /**
     * Builds a quoted, comma-separated list of every column name; columns ID and NAME give
     * 'ID','NAME', and the final substring drops the trailing comma. A name columnName could not
     * read appears as 'null', and a failed column count returns null.
     */
    public String columNames(ResultSetMetaData dbAllMetaData) {
        String columnNamesAsString = "";
        String columnName = null;
        int columns;
        try {
            columns = dbAllMetaData.getColumnCount();
        } catch (SQLException e) {
            return null;
        }

        for (int i = 1; i <= columns; i++) {
            columnName = columnName(i, dbAllMetaData);
            columnNamesAsString = columnNamesAsString + "'" + columnName + "',";
        }
        return columnNamesAsString.substring(0, (columnNamesAsString.length() - 1));
    } // columNames

    public String tableName(int columnIndex, ResultSetMetaData dbAllMetaData) {
        try {
            return dbAllMetaData.getTableName(columnIndex);
        } catch (SQLException e) {
            return null;
        }
    } // tableName

    /**
     * Returns the database's own type name for the column, or null when the metadata call fails.
     */
    public String columnTypeName(int columnIndex, ResultSetMetaData dbAllMetaData) {
        try {
            return dbAllMetaData.getColumnTypeName(columnIndex);
        } catch (SQLException e) {
            return null;
        }
    } // columnTypeName

    public int precision(int columnIndex, ResultSetMetaData dbAllMetaData) {
        try {
            return dbAllMetaData.getPrecision(columnIndex);
        } catch (SQLException e) {
            return -1;
        }
    } // precision

    public int scale(int columnIndex, ResultSetMetaData dbAllMetaData) {
        try {
            return dbAllMetaData.getScale(columnIndex);
        } catch (SQLException e) {
            return -1;
        }
    } // scale

    /**
     * Both boolean helpers return false when the metadata call fails, so a false result cannot be
     * told apart from an error.
     */
    public boolean writeAble(int columnIndex, ResultSetMetaData dbAllMetaData) {
        try {
            return dbAllMetaData.isWritable(columnIndex);
        } catch (SQLException e) {
            return false;
        }
    } // writeAble

    public boolean readOnly(int columnIndex, ResultSetMetaData dbAllMetaData) {
        try {
            return dbAllMetaData.isReadOnly(columnIndex);
        } catch (SQLException e) {
            return false;
        }
    } // readOnly

    /**
     * Returns the JDBC constants columnNoNulls (0), columnNullable (1) or columnNullableUnknown
     * (2), or -1 when the metadata call fails.
     */
    public int nullable(int columnIndex, ResultSetMetaData dbAllMetaData) {
        int nullable;
        try {
            nullable = dbAllMetaData.isNullable(columnIndex);
            return nullable;
        } catch (SQLException e) {
            return -1;
        }
    } // nullable

    public boolean currency(int columnIndex, ResultSetMetaData dbAllMetaData) {
        try {
            return dbAllMetaData.isCurrency(columnIndex);
        } catch (SQLException e) {
            return false;
        }
    } // currency

    /**
     * Any dirn other than "relative", in any case, is taken as an absolute position. After a
     * successful move the cursor steps back one row, so the next() at the start of a fetch lands
     * on the requested row: absolute(10) then relative(-1) leaves the cursor on row 9, and the
     * fetch begins with row 10.
     */
    public void setCursorPos(String dirn, int position) throws Exception {
        try {
            int rP = 0;
            boolean moverel = false;

            if (dirn.equalsIgnoreCase("relative")) {
                moverel = dataResultSet.relative(position);
                // dataResultSet is a scrollable cursor
            } else {
                moverel = dataResultSet.absolute(position);
            }
            // A false result means the target lies outside the result set; the step back is
            // skipped, and the cursor stays wherever the driver left it.
            if (!moverel) {
                return;
            }
            // come up one from the new position
            dataResultSet.relative(-1);
            return;
        } catch (SQLException e) {
            throw e;
        }
    }


    /**
     * Reads the next batch into typed lists that match each column's JDBC type. It returns 1 while
     * rowCount is above 0, and 0 otherwise or on any exception. Because rowCount is cumulative, a
     * call that finds no new rows still returns 1 once an earlier call read some, so
     * lastBatchRowsFetched shows whether this call found data. nullString stands in for NULL in
     * string, date and object columns, and infString gives the value used for NULL numbers.
     */
    public int dataFetchNative(ResultSetMetaData dbAllMetaData, String nullString, String infString) {
        int rowsRead = 0;

        // Zeroed before the try, so a failed call still reports only the rows it read in this
        // call.
        lastBatchRowCount = 0;
        try {
            columnCount = dbAllMetaData.getColumnCount();
            int[] columnType = new int[columnCount];

            // Column types are read once per call, and this one array drives both the list
            // creation and the per-row switch.
            dataReturn = new Object[columnCount];
            for (int cT = 0; cT < columnCount; cT++) {
                columnType[cT] = columnType(cT + 1, dbAllMetaData);

            } // for cT

            // The case groups here must match those in the row loop below, or the cast there
            // throws ClassCastException and ends the fetch; type code 1003 is grouped with the
            // character types in both places.
            for (int j = 0; j < columnCount; j++) {
                switch (columnType[j]) {
                    case Types.LONGVARBINARY: // long variable binary
                    case Types.VARBINARY: // variable binary
                    case Types.BINARY: // binary
                    case Types.OTHER:
                    case Types.ARRAY:
                        dataReturn[j] = new ArrayList();
                        break;
                    case Types.TIMESTAMP:
                    case Types.DATE:
                    case Types.TIME:
                        dataReturn[j] = new stringArrayList();
                        break;
                    case Types.BOOLEAN:
                    case Types.BIT: // bit
                        dataReturn[j] = new booleanArrayList(batchSize);
                        break;
                    case Types.TINYINT: // tiny int
                        dataReturn[j] = new byteArrayList(batchSize);
                        break;
                    case Types.BIGINT: // large int
                        dataReturn[j] = new longArrayList(batchSize);
                        break;
                    case Types.SMALLINT: // small int
                        dataReturn[j] = new shortArrayList(batchSize);
                        break;
                    case Types.INTEGER: // normal int
                        dataReturn[j] = new intArrayList(batchSize);
                        break;
                    case Types.DOUBLE:
                    case Types.DECIMAL:
                    case Types.NUMERIC:
                        dataReturn[j] = new doubleArrayList(batchSize);
                        break;
                    case Types.FLOAT:
                    case Types.REAL: // real
                        dataReturn[j] = new floatArrayList(batchSize);
                        break;
                    case Types.NVARCHAR: // nvarchar2
                    case Types.ROWID: // row id
                    case Types.VARCHAR: // variable character
                    case Types.LONGVARCHAR: // long variable character
                    case Types.NCHAR: // nChar
                    case Types.LONGNVARCHAR: //long nvarchar
                    case Types.CHAR: // character
                    case 1003:
                        dataReturn[j] = new stringArrayList();
                        break;
                    default: // any other types are returned as Java objects
                        dataReturn[j] = new ArrayList();
                        break;
                }
            } // for j

            // MATLAB writes Inf, Java parses Infinity

            if (infString.compareToIgnoreCase("Inf") == 0) {
                infString = "Infinity";
            }
            Double nullVal = null;
            // "NaN" parses to NaN, "Infinity" to positive infinity and "abc" fails and gives 0. A
            // null infString throws at compareToIgnoreCase above, and the outer catch turns that
            // into a return of 0.
            try {
                nullVal = Double.valueOf(infString); // value used for SQL NULL in numeric columns
            } catch (Exception e) {
                nullVal = new Double(0); // fall back to zero
            }

            // The loop leaves the cursor on the last row it read, so the next call continues from
            // the row after it.
            while	(dataResultSet.next())
            {
                dataField = 0 ; // init in each loop

                while	(dataField < columnCount)
                {
                    switch (columnType[dataField]) {
                        case Types.NVARCHAR: // nvarchar2
                        case Types.NCHAR: // nchar
                        case Types.LONGNVARCHAR: // long nvarchar
                        case Types.ROWID: // row id
                        case Types.VARCHAR: // variable character
                        case Types.LONGVARCHAR: // long variable character
                        case Types.CHAR: // character
                        case 1003:
                        {
                            stringArrayList stringL = (stringArrayList) dataReturn[dataField];
                            String aString = null;
                            aString = dataResultSet.getString(dataField + 1);
                            // wasNull reports on the getter called just before it, so it must come
                            // right after that getter for the same column.
                            if (dataResultSet.wasNull()) {
                                stringL.add(nullString);
                            } else {
                                stringL.add(aString.toString());
                            }
                            break;
                        }
                        case Types.LONGVARBINARY: // long variable binary
                        case Types.VARBINARY: // variable binary
                        case Types.BINARY: // binary
                        case Types.ARRAY:
                        case Types.OTHER:
                        {
                            // Binary, OTHER and ARRAY values are stored as the objects the driver
                            // returns, so a list with NULLs mixes nullString entries with those
                            // objects.
                            ArrayList objectL = (ArrayList) dataReturn[dataField];
                            Object nativeObj = null;
                            nativeObj = dataResultSet.getObject(dataField + 1);
                            if (dataResultSet.wasNull()) {
                                objectL.add(nullString);
                            }
                            else {
                                objectL.add(nativeObj);
                            }

                            break;
                        }

                        case Types.BOOLEAN:
                        case Types.BIT: // bit
                        {
                            booleanArrayList booleanL = (booleanArrayList) dataReturn[dataField];
                            boolean aBit = dataResultSet.getBoolean(dataField + 1);
                            // A NULL boolean is stored as false, so it cannot be told apart from a
                            // stored false.
                            if (dataResultSet.wasNull())
                                booleanL.add(Boolean.FALSE);
                            else booleanL.add(aBit);
                            break;
                        } // boolean

                        case Types.TINYINT: // tiny int
                        {
                            byteArrayList tinyL = (byteArrayList) dataReturn[dataField];

                            byte aTiny = dataResultSet.getByte(dataField + 1);
                            if (dataResultSet.wasNull()) {
                                // A numeric NULL stores nullVal narrowed to the list's type. With
                                // infString "Inf", byteValue and shortValue give -1, intValue
                                // gives Integer.MAX_VALUE, longValue gives Long.MAX_VALUE and
                                // floatValue gives infinity; NaN narrows to 0 for the integer
                                // types.
                                tinyL.add(nullVal.byteValue());
                            }
                            else {
                                tinyL.add(aTiny);
                            }
                            break;
                        } // tiny int

                        case Types.BIGINT: // large int
                        {
                            longArrayList intL = (longArrayList) dataReturn[dataField];
                            long aLInt = dataResultSet.getLong(dataField + 1);
                            if (dataResultSet.wasNull()) {
                                intL.add(nullVal.longValue());
                            }
                            else {
                                intL.add(aLInt);
                            }
                            break;
                        } // long int

                        case Types.SMALLINT: // small int
                        {
                            shortArrayList smallL = (shortArrayList) dataReturn[dataField];
                            short aSmallInt = dataResultSet.getShort(dataField + 1);
                            if (dataResultSet.wasNull()) {

                                smallL.add(nullVal.shortValue());
                            }
                            else {

                                smallL.add(aSmallInt);
                            }

                            break;
                        } // small int

                        case Types.INTEGER: // normal int
                        {
                            intArrayList intL = (intArrayList) dataReturn[dataField];
                            int aInt = dataResultSet.getInt(dataField + 1);
                            if (dataResultSet.wasNull()) {
                                intL.add(nullVal.intValue());
                            }
                            else {
                                intL.add(aInt);
                            }

                            break;
                        } // normal int


                        case Types.FLOAT:
                        case Types.REAL: // float
                        {
                            floatArrayList floatL = (floatArrayList) dataReturn[dataField];
                            float aFloat = dataResultSet.getFloat(dataField + 1);
                            if (dataResultSet.wasNull()) {
                                floatL.add(nullVal.floatValue());
                            }
                            else {
                                floatL.add(aFloat);
                            }

                            break;
                        }

                        case Types.DOUBLE: // double
                        case Types.DECIMAL: // decimal
                        case Types.NUMERIC: // NUMBER
                        {
                            doubleArrayList doubleL = (doubleArrayList) dataReturn[dataField];
                            double aDouble = dataResultSet.getDouble(dataField + 1);
                            if (dataResultSet.wasNull()) {
                                doubleL.add(nullVal);

                            } else {
                                doubleL.add(aDouble);

                            }
                            break;
                        } // double


                        case Types.TIMESTAMP: // Timestamp
                        {
                            stringArrayList timeL = (stringArrayList) dataReturn[dataField];
                            Object aT = null;
                            aT = dataResultSet.getObject(dataField + 1);
                            // Date and time columns test the object from getObject for null
                            // instead of calling wasNull, and store its toString text, so the
                            // format depends on the driver's object class; a java.sql.Timestamp,
                            // for example, prints as yyyy-mm-dd hh:mm:ss.fffffffff.
                            if (aT != null) {
                                timeL.add(aT.toString());
                            }
                            else {
                                timeL.add(nullString);
                            }


                            break;
                        }

                        case Types.TIME: // Time
                        case Types.DATE: // Date
                        {
                            stringArrayList data = (stringArrayList) dataReturn[dataField];
                            Object aDT = null;
                            aDT = dataResultSet.getObject(dataField + 1);
                            if (aDT != null) {
                                data.add(aDT.toString());
                            }
                            else {
                                data.add(nullString);
                            }
                            break;
                        } // dates

                        default:
                        {
                            ArrayList nativeListObj = (ArrayList) dataReturn[dataField];
                            Object nativeObj = null;
                            nativeObj = dataResultSet.getObject(dataField + 1);
                            if (dataResultSet.wasNull()) {
                                nativeListObj.add(nullString);
                            }
                            else {
                                nativeListObj.add(nativeObj);
                            }
                            break;
                        }
                    } // switch (columnType[dataField])
                    dataField++;
                } // while dataField

                // Both counters rise once per row: lastBatchRowCount for the caller and rowsRead
                // for the stop test below.
                lastBatchRowCount++;
                rowsRead++;
                // stop at rowLimit if it fits in the batch, otherwise at the batch size
                if (rowLimit == 0 ? rowsRead == batchSize : rowLimit <= batchSize ? rowsRead == rowLimit : rowsRead == batchSize) {
                    break;
                }
            } // while dataResultSet.next
            // Skipped when an exception jumps to the catch, although lastBatchRowCount still
            // counts the rows read before the failure.
            rowCount += lastBatchRowCount; //keep a running total of all fetched rows
            if (rowCount == 0) {
                return 0;
            } // !more data
            else {
                return 1;
            }
        } catch (Exception e) {
            // Keeps the message, or the exception's own text when the message is null, for
            // getErrorOrWarningMessage.
            errorOrWarningMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            return 0;
        }
    } // dataFetchNative


    /**
     * Returns null until a fetch has caught an exception.
     */
    public String getErrorOrWarningMessage() {
        if (errorOrWarningMessage != null) {
            return errorOrWarningMessage;
        }
        return null;
    }

    public int getTotalRowsFetched() {
        return rowCount;
    }


    /**
     * Uses the same batching, stop test, counting and return values as dataFetchNative, but every
     * integer and floating JDBC type goes into a doubleArrayList, so numeric columns can be read
     * back only through getDoubleDataList. When infString cannot be parsed, NULL numbers become
     * NaN rather than 0.
     */
    public int dataFetchFast(ResultSetMetaData dbAllMetaData, String nullString, String infString) {
        int rowsRead = 0;

        lastBatchRowCount = 0;
        try {
            columnCount = dbAllMetaData.getColumnCount();
            int[] columnType = new int[columnCount];
            dataReturn = new Object[columnCount];
            for (int cT = 0; cT < columnCount; cT++) {
                columnType[cT] = columnType(cT + 1, dbAllMetaData);
            } // for cT

            for (int j = 0; j < columnCount; j++) {
                switch (columnType[j]) {
                    case Types.TIMESTAMP:
                    case Types.DATE:
                    case Types.TIME:
                        dataReturn[j] = new stringArrayList();
                        break;
                    case Types.BOOLEAN:
                    case Types.BIT: // bit
                        dataReturn[j] = new booleanArrayList(batchSize);
                        break;
                    case Types.TINYINT: // tiny int
                    case Types.BIGINT: // large int
                    case Types.SMALLINT: // small int
                    case Types.INTEGER: // normal int
                    case Types.REAL: // real
                    case Types.FLOAT: //double
                    case Types.DOUBLE: // double same as float
                    case Types.DECIMAL: // decimal
                    case Types.NUMERIC: // NUMBER
                        // BIGINT values are read with getDouble, so a long beyond 2^53 in
                        // magnitude may not keep every digit.
                        dataReturn[j] = new doubleArrayList(batchSize);
                        break;
                    case Types.VARBINARY: // variable binary
                    case Types.BINARY: // binary
                    case Types.LONGVARBINARY: // long variable binary
                    case Types.OTHER:
                    case Types.ARRAY:
                        dataReturn[j] = new ArrayList();
                        break;
                    case Types.NCHAR: // nchar
                    case Types.NVARCHAR: // nvarchar2
                    case Types.ROWID: // row id
                    case Types.VARCHAR: // variable character
                    case Types.LONGVARCHAR: // long variable character
                    case Types.LONGNVARCHAR: // long nvarchar2
                    case Types.CHAR: // character
                    case 1003:
                        dataReturn[j] = new stringArrayList();
                        break;
                    default: // any other types are returned as Java objects
                        dataReturn[j] = new ArrayList();
                        break;
                }
            } // for j

            // MATLAB writes Inf, Java parses Infinity

            if (infString.compareToIgnoreCase("Inf") == 0) {
                infString = "Infinity";
            }
            Double nullVal = null;
            // "Inf" gives positive infinity, "0" gives 0.0 and unparsable text such as "abc" gives
            // NaN; a null infString throws above and the fetch returns 0.
            try {
                nullVal = Double.valueOf(infString);
            }
            // value used for SQL NULL in numeric columns
            catch (Exception e) {
                nullVal = new Double(Double.NaN); // just use NaN as the representation

            }

            while (dataResultSet.next()) {
                dataField = 0; // init in each loop

                while (dataField < columnCount) {
                    switch (columnType[dataField]) {
                        case Types.NVARCHAR: // nvarchar2
                        case Types.NCHAR: // nchar
                        case Types.ROWID: // row id
                        case Types.LONGNVARCHAR: // long nvarchar
                        case Types.VARCHAR: // variable character
                        case Types.LONGVARCHAR: // long variable character
                        case Types.CHAR: // character
                        case 1003:
                        {
                            stringArrayList stringL = (stringArrayList) dataReturn[dataField];
                            String aString = null;
                            aString = dataResultSet.getString(dataField + 1);
                            if (dataResultSet.wasNull()) {
                                stringL.add(nullString);
                            } else {
                                stringL.add(aString.toString());
                            }
                            break;
                        }

                        case Types.VARBINARY: // variable binary
                        case Types.BINARY: // binary
                        case Types.LONGVARBINARY: // long variable binary
                        case Types.ARRAY:
                        case Types.OTHER:
                        {
                            ArrayList objectL = (ArrayList) dataReturn[dataField];
                            Object nativeObj = null;
                            nativeObj = dataResultSet.getObject(dataField + 1);
                            if (dataResultSet.wasNull()) {
                                objectL.add(nullString);
                            }
                            else {
                                objectL.add(nativeObj);
                            }

                            break;
                        }

                        case Types.BOOLEAN:
                        case Types.BIT: // bit
                        {
                            booleanArrayList booleanL = (booleanArrayList) dataReturn[dataField];
                            boolean aBit = dataResultSet.getBoolean(dataField + 1);
                            if (dataResultSet.wasNull()) {
                                booleanL.add(Boolean.FALSE);
                            }
                            else {
                                booleanL.add(aBit);
                            }
                            break;
                        } // boolean

                        // SMALLINT has its own case but behaves exactly like the numeric group
                        // further down.
                        case Types.SMALLINT: // small int
                        {
                            doubleArrayList smallL = (doubleArrayList) dataReturn[dataField];
                            double aSmallInt = dataResultSet.getDouble(dataField + 1);
                            if (dataResultSet.wasNull()) {
                                smallL.add(nullVal);
                            }
                            else {
                                smallL.add(aSmallInt);
                            }

                            break;
                        } // small int

                        case Types.TIMESTAMP: // Timestamp
                        {
                            stringArrayList timeL = (stringArrayList) dataReturn[dataField];
                            Object aT = null;
                            aT = dataResultSet.getObject(dataField + 1);
                            if (aT != null) {
                                timeL.add(aT.toString());
                            }
                            else {
                                timeL.add(nullString);
                            }


                            break;
                        }

                        case Types.TIME: // Time
                        case Types.DATE: // Date
                        {
                            stringArrayList data = (stringArrayList) dataReturn[dataField];
                            Object aDT = null;
                            aDT = dataResultSet.getObject(dataField + 1);
                            if (aDT != null) {
                                data.add(aDT.toString());
                            }
                            else {
                                data.add(nullString);
                            }
                            break;
                        } // dates

                        case Types.TINYINT: // tiny int
                        case Types.BIGINT: // large int
                        case Types.INTEGER: // normal int
                        case Types.REAL: // float
                        case Types.FLOAT: //double
                        case Types.DOUBLE: // double same as float
                        case Types.DECIMAL: // decimal
                        case Types.NUMERIC: // NUMBER
                        {
                            doubleArrayList doubleL = (doubleArrayList) dataReturn[dataField];
                            double aDouble = dataResultSet.getDouble(dataField + 1);
                            if (dataResultSet.wasNull()) {
                                doubleL.add(nullVal);
                            } else {
                                doubleL.add(aDouble);
                            }
                            break;
                        } // numeric

                        default:
                        {
                            ArrayList nativeListObj = (ArrayList) dataReturn[dataField];
                            Object nativeObj = null;
                            nativeObj = dataResultSet.getObject(dataField + 1);
                            if (dataResultSet.wasNull()) {
                                nativeListObj.add(nullString);
                            }
                            else {
                                nativeListObj.add(nativeObj);
                            }
                            break;
                        }
                    } // switch (columnType[dataField])
                    dataField++;
                } // while dataField

                lastBatchRowCount++;
                rowsRead++;
                // stop at rowLimit if it fits in the batch, otherwise at the batch size
                if (rowLimit == 0 ? rowsRead == batchSize : rowLimit <= batchSize ? rowsRead == rowLimit : rowsRead == batchSize) {
                    break;
                }
            } // while dataResultSet.next

            rowCount += lastBatchRowCount; //keep a running total of all fetched rows
            if (rowCount == 0) {
                return 0;
            } // !more data
            else {
                return 1;
            }
        } catch (Exception e) {
            errorOrWarningMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            return 0;
        }
    } // dataFetchFast


    /**
     * Returns the values of all rows read as one flat Vector in row-major order; with 3 columns,
     * row 2 column 1 sits at index 3. Only rowLimit stops it early, and batchSize plays no part,
     * so without a limit it reads every remaining row. It leaves dataReturn untouched and reports
     * failure only through getErrorOrWarningMessage.
     */
    public Vector dataFetch(ResultSetMetaData dbAllMetaData, String nullString, String infString)
    {
        Vector datCol = new Vector();
        int rowsRead = 0;

        lastBatchRowCount = 0;

        try {
            columnCount = dbAllMetaData.getColumnCount();
            int[] columnType = new int[columnCount + 1]; // 1-based, index 0 unused

            for (int cT = 1; cT <= columnCount; cT++) {
                columnType[cT] = columnType(cT, dbAllMetaData);
            } // for cT

            // MATLAB writes Inf, Java parses Infinity

            if (infString.compareToIgnoreCase("Inf") == 0) {
                infString = "Infinity";
            }
            Double nullVal = null;
            try {
                // If infString fails to parse, nullVal stays null and numeric NULLs enter the
                // Vector as null, which VectorToDouble and VectorToNumber later replace with their
                // own nullVal. A null infString throws NullPointerException out of this method,
                // since only SQLException is caught.
                nullVal = Double.valueOf(infString);
            }
            // value used for SQL NULL in numeric columns
            catch (Exception e) {
                nullVal = null; // just use empty as the representation
            }

            while (dataResultSet.next()) {
                dataField = 1; // init in each loop

                while (dataField <= columnCount) {
                    // Types not listed here, including VARCHAR, CHAR, NCHAR and LONGNVARCHAR, fall
                    // to the default branch and are added as the object getObject returns.
                    switch (columnType[dataField]) {

                        // SMALLINT and TINYINT values become Integer, BIGINT becomes Long, and
                        // DECIMAL, NUMERIC, FLOAT, DOUBLE and REAL become Double, so every
                        // non-NULL numeric cell is a Number the Vector converters accept.
                        case Types.INTEGER: // four byte int
                        case Types.SMALLINT: // small int
                        {
                            int aInt = 0;
                            aInt = dataResultSet.getInt(dataField);
                            Integer anInt = new Integer(aInt);
                            if (dataResultSet.wasNull()) {
                                datCol.addElement(nullVal);
                            }
                            else {
                                datCol.addElement(anInt);
                            }
                            break;
                        } // four byte

                        case Types.NVARCHAR: // nvarchar2
                        case Types.ROWID: // row id
                        case Types.LONGVARCHAR: // long variable character
                        case 1003:
                        {
                            String aString = null;
                            aString = dataResultSet.getString(dataField);
                            if (dataResultSet.wasNull()) {
                                datCol.addElement(nullString);
                            }
                            else {
                                datCol.addElement(aString);
                            }
                            break;
                        }

                        case Types.BIT: // bit
                        {
                            boolean aBit = dataResultSet.getBoolean(dataField);
                            Boolean aBool = new Boolean(aBit);
                            if (dataResultSet.wasNull()) {
                                // A NULL BIT stores nullVal, which is a Double or null, not a
                                // Boolean.
                                datCol.addElement(nullVal);
                            }
                            else {
                                datCol.addElement(aBool);
                            }
                            break;
                        } // boolean

                        case Types.DECIMAL: // decimal
                        case Types.NUMERIC: // NUMBER
                        {
                            double aDouble = 0;

                            aDouble = dataResultSet.getDouble(dataField);
                            Double aDoub = new Double(aDouble);
                            if (dataResultSet.wasNull()) {
                                datCol.addElement(nullVal);
                            }
                            else {
                                datCol.addElement(aDoub);
                            }
                            break;
                        } // decimal

                        case Types.BIGINT: // large int
                        {
                            long aLongInt = 0;
                            aLongInt = dataResultSet.getLong(dataField);
                            Long alInt = new Long(aLongInt);
                            if (dataResultSet.wasNull()) {
                                datCol.addElement(nullVal);
                            }
                            else {
                                datCol.addElement(alInt);
                            }
                            break;
                        } // large int

                        case Types.TINYINT: // tiny int
                        {
                            int aTinyInt = 0;
                            aTinyInt = dataResultSet.getInt(dataField);

                            Integer tinyInt = new Integer(aTinyInt);
                            if (dataResultSet.wasNull()) {
                                datCol.addElement(nullVal);
                            }
                            else {
                                datCol.addElement(tinyInt);
                            }
                            break;
                        } // tiny int

                        case Types.FLOAT: //double
                        case Types.DOUBLE: // double same as float
                        {
                            double aDouble = 0;
                            aDouble = dataResultSet.getDouble(dataField);
                            if (dataResultSet.wasNull()) {
                                datCol.addElement(nullVal);
                            }
                            else {
                                datCol.addElement(new Double(aDouble));
                            }
                            break;
                        } // double

                        case Types.REAL: // float
                        {
                            double aFloat = 0;
                            aFloat = dataResultSet.getDouble(dataField);
                            if (dataResultSet.wasNull()) {
                                datCol.addElement(nullVal);
                            }
                            else {
                                datCol.addElement(new Double(aFloat));
                            }
                            break;
                        } // float


                        case Types.TIMESTAMP: // Timestamp - for straight string conversion
                        case Types.TIME: // Time
                        case Types.DATE: // Date
                        {
                            Object aDT = null;
                            // Timestamps, times and dates are added as their toString text, or as
                            // nullString when getObject returns null.
                            aDT = dataResultSet.getObject(dataField);
                            if (aDT != null) {
                                datCol.addElement(aDT.toString());
                            }
                            else {
                                datCol.addElement(nullString);
                            }

                            break;
                        } // dates

                        case Types.LONGVARBINARY: // long variable binary
                        case Types.BINARY: // binary
                        case Types.VARBINARY: // variable binary
                        case Types.OTHER:
                        case Types.ARRAY:
                        {
                            Object aObj = null;
                            aObj = dataResultSet.getObject(dataField);
                            if (dataResultSet.wasNull()) {
                                datCol.addElement(nullString);
                            }
                            else {
                                datCol.addElement(aObj);
                            }
                            break;
                        } // object

                        default: // will return as a Java object
                        {
                            Object aObj = null;
                            aObj = dataResultSet.getObject(dataField);
                            if (dataResultSet.wasNull()) {
                                datCol.addElement(nullString);
                            }
                            else {
                                datCol.addElement(aObj);
                            }
                            break;
                        } // other types
                    }
                    // switch (columnType[dataField])
                    dataField++;
                } // while dataField

                lastBatchRowCount++;
                rowsRead++;
                // stop once rowLimit rows have been read, if a limit is set
                if (rowLimit != 0) // rowLimit specified
                {
                    if (rowsRead == rowLimit) { break; }
                } // if
            } // while dataResultSet.next

            rowCount += lastBatchRowCount; //keep a running total of all fetched rows
            return datCol;
        } // try
        catch (SQLException e) {
            errorOrWarningMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            rowCount += lastBatchRowCount;
        }
        // An SQLException ends the fetch and returns the rows read so far. Its message is kept for
        // getErrorOrWarningMessage() and rowCount counts the rows read before it.
        return datCol;
    } // dataFetch


    /**
     * Parses each element's toString as an int and returns a Vector holding one double array of
     * the same length; elements "7" and 12 give {7.0, 12.0}. An element such as "3.5" throws
     * NumberFormatException and a null element throws NullPointerException, and neither is caught.
     * An empty input gives a zero-length array.
     */
    public Vector parseData(Vector datCol) {
        Vector outCol = new Vector();
        int colLen = datCol.size();
        double[] convertedCol = new double[colLen];


        double doubleElement = 0;

        String stringElement = null;
        for (int i = 1; i <= colLen; i++) {
            stringElement = datCol.elementAt(i - 1).toString();
            Integer convertedIntValue = new Integer(stringElement);
            doubleElement = convertedIntValue.doubleValue(); // string parsed as an int, then widened to double

            convertedCol[i - 1] = doubleElement;
        } // for
        outCol.addElement(convertedCol);
        return outCol;
    }

    /**
     * Rebuilds a startRow by aCol matrix from a row-major Vector such as dataFetch returns. shift
     * always equals i, so cell (i, j) comes from index j + aCol*i; with aCol 3, cell (1, 2) is
     * index 5. A null or non-Number element, such as a string, date text or Boolean, becomes
     * nullVal. The Vector needs at least startRow*aCol elements, or elementAt throws.
     */
    public double[][] VectorToDouble(Vector theVector, int startRow, int aCol, double nullVal) {
        Object aRecord = null;
        double[][] tempDat = new double[startRow][aCol];
        int shift = 0;
        for (int i = 0; i < startRow; i++) {
            for (int j = 0; j < aCol; j++) {
                aRecord = theVector.elementAt(j + (aCol * shift));

                if ((aRecord != null) && (aRecord instanceof Number))
                    tempDat[i][j] = ((Number) aRecord).doubleValue();
                else tempDat[i][j] = nullVal; // non-numeric entries get nullVal
            }
            shift++;
        }
        return tempDat;
    } // VectorToDouble

    /**
     * Extracts one column as a startRow by 1 matrix, with field as the 0-based column. The loop
     * visits field, field+aCol and so on: with aCol 3, field 1 and startRow 3, that is indices 1,
     * 4 and 7. Non-Number values get nullVal, as in VectorToDouble.
     */
    public double[][] VectorToNumber(Vector theVector, int startRow, int aCol, double nullVal, int field) {
        Object aRecord = null;
        double[][] vectDat = new double[startRow][1];
        int outRow = 0;
        for (int i = field; i < startRow * aCol; i += aCol) // track field
        {
            aRecord = theVector.elementAt(i);
            if ((aRecord != null) && (aRecord instanceof Number))
                vectDat[outRow][0] = ((Number) aRecord).doubleValue();
            else
                vectDat[outRow][0] = nullVal;
            outRow++;
        }
        return vectDat;
    } // VectorToNumber

    /**
     * Uses the same stepping as VectorToNumber but keeps each element as it is stored, without
     * turning it into a String, so null elements stay null. An index past the end makes elementAt
     * throw and is replaced by nullString, so a short Vector still yields startRow entries when
     * field is less than aCol.
     */
    public Vector VectortoStringVector(Vector theVector, int startRow, int aCol, int field, String nullString) {
        Vector ret = new Vector();

        // collect every element of one column/field
        for (int i = field; i < startRow * aCol; i += aCol) {
            try {
                ret.addElement(theVector.elementAt(i));
            }

            catch (Exception e) {
                ret.addElement(nullString);
            }
        }
        return ret;
    }
} // class fetchTheData
