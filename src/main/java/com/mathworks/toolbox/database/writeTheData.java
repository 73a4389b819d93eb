package com.mathworks.toolbox.database;

import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.TimeZone;

public class writeTheData
{
    /**
     * Message of the last failure in doubleWrite or cellWrite, returned by returnException. It is
     * empty until a failure and is never reset. Exceptions without a message leave it null.
     */
    String errMessage = "";

    /**
     * This method is for writing data to a datasource that contains only numeric data types using doubles.
     *
     * @param preparedStatement is the current preparedStatement
     * @param colCount is the number of columns
     * @param rowCount is the number of rows
     * @param colProbe is the probe for the data type of this column of data
     * @param data is the data to send
     * @param driver is the driver type of the current connection
     * @return the return value from the write
     */
    public double[] doubleWrite(final PreparedStatement preparedStatement,
                                final int               colCount,
                                final int               rowCount,
                                final int[]             colProbe,
                                final double[][]        data,
                                final String            driver)
    {
        int i, j;

        Double fromMatlab     =  0.0;
        Double tmp            =  0.0;
        // 86,400,000 milliseconds per day.
        Double millisInADay   =  1000 * 60 * 60 * 24.0d;
        // 719529 × 86,400,000 = 62,167,305,600,000 ms, so date number 719529 (1970-01-01) maps to
        // epoch 0 and 719529.5 maps to 43,200,000 ms, 1970-01-01 12:00 UTC.
        Double base           =  millisInADay * 719529; // day offset of the MATLAB date numbers, in milliseconds

        // initialized our date objects for SQL data types
        java.sql.Date      dbDate      = new java.sql.Date     (0);
        java.sql.Time      dbTime      = new java.sql.Time     (0);
        java.sql.Timestamp dbTimestamp = new java.sql.Timestamp(0);
        TimeZone           zone        = TimeZone.getDefault();

        // Holds [row, column, status]. Status -1 means an exception was caught. [0, 0, 0] means
        // the whole batch executed.
        double errorLocation[] = new double[3];
        errorLocation[0] = 0.0;
        errorLocation[1] = 0.0;
        errorLocation[2] = 0.0;

        try
        {
            // data needs at least rowCount rows of colCount values and colProbe colCount entries.
            // Shorter arrays throw inside the try and come back with status -1.
            for (i = 0; i < rowCount; ++i)
            {
                // Set before each value is bound, so a failure reports the 1-based row and column
                // of the cell being set.
                errorLocation[0] = i + 1;
                for (j = 0; j < colCount; ++j)
                {
                    errorLocation[1] = j + 1;
                    switch (colProbe[j])
                    {
                        case Types.DATE      :
                        case Types.TIME      :
                        case Types.TIMESTAMP :
                            fromMatlab = data[i][j];
                            // NaN stays NaN through the arithmetic, so a missing MATLAB date
                            // becomes SQL NULL.
                            tmp = (fromMatlab * millisInADay) - base;
                            // The date number is a wall-clock date and time. Moving the UTC-based
                            // milliseconds by the JVM default zone's offset at that wall-clock
                            // time makes the SQL date types, which read their fields in that
                            // zone, show the same date and time.
                            tmp = tmp - zone.getOffset(tmp.longValue() - zone.getOffset(tmp.longValue()));
                            // A fraction of a day seldom gives whole milliseconds, so they are
                            // rounded when set, not cut.
                            if(tmp.isNaN())
                            {
                                // JDBC parameter indexes start at 1, hence j + 1.
                                preparedStatement.setNull(j + 1, colProbe[j]);
                            }
                            else if (colProbe[j] == Types.TIME)
                            {
                                dbTime.setTime(Math.round(tmp));
                                preparedStatement.setTime(j + 1, dbTime);
                            }
                            else if (colProbe[j] == Types.TIMESTAMP)
                            {
                                dbTimestamp.setTime(Math.round(tmp));
                                preparedStatement.setTimestamp(j + 1, dbTimestamp);
                            }
                            else
                            {
                                dbDate.setTime(Math.round(tmp));
                                // The round trip through toString and valueOf keeps only the
                                // calendar date in the JVM default time zone and drops the time of
                                // day.
                                java.sql.Date dateObject = java.sql.Date.valueOf(dbDate.toString());
                                preparedStatement.setDate(j + 1, dateObject);
                            }
                            break;
                        default    :
                            // NaN marks a missing value and is sent as NULL of the probed column
                            // type.
                            if(Double.isNaN(data[i][j]))
                            {
                                preparedStatement.setNull(j + 1, colProbe[j]); // Insert the NULL value
                            }
                            else
                            {
                                // Java type   Sql data type matches getDouble()
                                preparedStatement.setDouble   (j + 1, data[i][j]);
                            }
                    }
                }
                preparedStatement.addBatch();
            }

            // Cleared before executeBatch, so a failure during execution returns [0, 0, -1] and is
            // not tied to a row.
            errorLocation[0] = 0.0;
            errorLocation[1] = 0.0;
            preparedStatement.executeBatch();
        }
        catch(Exception e)
        {
            errMessage = e.getMessage();
            errorLocation[2] = -1.0;
        }

        return errorLocation;
    }

    /**
     * This method is for writing data to a database that requires a cell array
     * @param preparedStatement is the current preparedStatement
     * @param colCount is the number of columns
     * @param rowCount is the number of rows
     * @param colProbe is the probe for the data type of this column of data
     * @param colTypes is the column type information; doubles and floats are only set directly where it is non-null
     * @param data is the data to send
     * @param driver is the driver type of the current connection
     * @return the return value from the write
     *
     * Java type   Sql data type matches
     * getObject() to leave the conversion up to the driver
     */
    public double[] cellWrite(final PreparedStatement preparedStatement,
                              final int               colCount,
                              final int               rowCount,
                              final int[]             colProbe,
                              final Object[]          colTypes,
                              final Object[][]        data,
                              final String            driver)
    {
        int i, j;


        double errorLocation[] = new double[3];

        // initialized our date objects for SQL data types
        java.sql.Date      dbDate      = new java.sql.Date     (0);
        java.sql.Time      dbTime      = new java.sql.Time     (0);
        java.sql.Timestamp dbTimestamp = new java.sql.Timestamp(0);

        errorLocation[0] = 0.0;
        errorLocation[1] = 0.0;
        errorLocation[2] = 0.0;
        try
        {
            for (i = 0; i < rowCount; ++i)
            {
                // Set before each value is bound, so any failure reports the 1-based row and
                // column of the cell being set.
                errorLocation[0] = i + 1;
                for (j = 0; j < colCount; ++j)
                {
                    errorLocation[1] = j + 1;
                    // A null cell becomes NULL typed by colProbe, whatever the column kind.
                    if (data[i][j] == null)
                    {
                        preparedStatement.setNull(j + 1, colProbe[j]); // Insert the NULL value
                    }
                    else
                    {
                        switch (colProbe[j])
                        {
                            // Java type   Sql data type   matches getString()
                            case Types.VARCHAR           :
                            case Types.LONGVARCHAR       :
                            case Types.NVARCHAR          :
                            case Types.NCHAR             :
                            case Types.CHAR              :
                            case Types.LONGNVARCHAR      :
                            case Types.ROWID             :
                            case -10                     :
                                {
                                // These inner handlers return with status still 0 and the failing
                                // cell's location, unlike the outer handler's -1. Rows already
                                // added stay in the batch and are never executed.
                                try {
                                    preparedStatement.setString(j + 1, data[i][j].toString());
                                } catch (Exception e) {
                                    errMessage = e.getMessage();
                                    return errorLocation;
                                }
                            } break;
                            // Set date method
                            case Types.DATE              :
                                {
                                try {
                                    // valueOf needs JDBC escape text: yyyy-[m]m-[d]d for Date,
                                    // hh:mm:ss for Time, and yyyy-[m]m-[d]d hh:mm:ss[.f...] for
                                    // Timestamp. Any other text throws IllegalArgumentException.
                                    preparedStatement.setDate(j + 1, java.sql.Date.valueOf(data[i][j].toString()));
                                } catch (Exception e) {
                                    errMessage = e.getMessage();
                                    return errorLocation;
                                }
                            } break;
                                // Set time method
                            case Types.TIME              :
                                {
                                try {
                                    preparedStatement.setTime(j + 1, java.sql.Time.valueOf(data[i][j].toString()));
                                } catch (Exception e) {
                                    errMessage = e.getMessage();
                                    return errorLocation;
                                }
                            }break;
                                // Set Timestamp method
                            case Types.TIMESTAMP         :
                                {
                                try {
                                    preparedStatement.setTimestamp(j + 1, java.sql.Timestamp.valueOf(data[i][j].toString()));
                                } catch (Exception e) {
                                    errMessage = e.getMessage();
                                    return errorLocation;
                                }
                            } break;
                            default:
                                {
                                // For this connection class every remaining value goes through
                                // setObject, and the driver converts it to the colProbe type.
                                if(driver.contains("sun.jdbc.odbc.JdbcOdbcConnection"))
                                    // Java type   Sql data type   matches getObject()
                                    // to leave the conversion up to the driver
                                    preparedStatement.setObject (j + 1, data[i][j], colProbe[j]);
                                
                                else
                                    if (colTypes[j] != null && data[i][j] instanceof Double)
                                        preparedStatement.setDouble(j + 1, (Double) data[i][j]) ;
                                    else
                                        if(colTypes[j] != null && data[i][j] instanceof Float )
                                            preparedStatement.setFloat(j + 1, (Float) data[i][j]) ;
                                        else
                                            preparedStatement.setObject (j + 1, data[i][j], colProbe[j]);
                                
                            } break;
                        }
                    }
                }
                preparedStatement.addBatch();
            }
            // Cleared before executeBatch, as in doubleWrite, so a batch failure returns [0, 0,
            // -1].
            errorLocation[0] = 0.0;
            errorLocation[1] = 0.0;
            preparedStatement.executeBatch();
            return errorLocation;
        }
        catch(Exception e)
        {
            // Reached for SQLExceptions from binding, addBatch or executeBatch, and for
            // out-of-range indexes. The location names the cell being set, or is 0, 0 if the batch
            // itself failed.
            errMessage = e.getMessage();
            errorLocation[2] = -1.0;
            return errorLocation;
        }
    }

    public String returnException()
    {
        return errMessage;
    }

}
