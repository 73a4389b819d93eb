/*
 * Opens and manages one JDBC connection, held in the field conn. dbConnect and
 * makeDatabaseConnection pick one of three routes in a fixed order. A DataSource configured by
 * reflection is used when connProps is non-empty; otherwise DriverManager is used, registering
 * jdbcDriver on demand, when jdbcDriver is set; otherwise an ODBC bridge driver is used with
 * databaseUrl. dbConnect reports failure through a boolean plus connectionErrorMessage, while
 * makeDatabaseConnection returns a Vector that validConnectionMade, getValidConnection and
 * getConnectionMessage unpack. The remaining methods wrap calls on conn, so a connect method must
 * succeed first; login timeouts live in DriverManager's JVM-wide setting.
 */
package com.mathworks.toolbox.database;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.jmi.AutoConvertStringToMatlabChar;
import com.mathworks.util.ClassLoaderBridge;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * The class databaseConnect allows making and closing database connections.
 * The various methods provided allow functions to:
 * a)connect to a database using either a DSN or a url
 * b)find out if a valid connection exists
 * c)find out what the databaseName is
 * d)force closure of the connection.
 */

public class databaseConnect implements AutoConvertStringToMatlabChar {
    /**
     * Connection inputs. dataSourceName is only stored and returned by its accessors, and
     * databaseUrl may gain databaseName as a suffix during a connect.
     */
    String databaseName, dataSourceName, userName, password, databaseUrl, jdbcDriver;
    /**
     * The single connection shared by every wrapper method below. The connect methods set it and
     * clear it to null on failure, and closeConnection also clears it.
     */
    Connection conn;
    /**
     * Written only by dbConnect on failure; a later success leaves it unchanged, so read it only
     * after dbConnect returns false.
     */
    String connectionErrorMessage = null;
    /**
     * Empty by default; any entry makes both connect methods take the DataSource route and ignore
     * jdbcDriver and databaseUrl.
     */
    private Properties connProps = new Properties();
    /**
     * Localized texts looked up by the keys driverNotFound and bridgeNotFound when a driver or
     * ODBC bridge class cannot be loaded.
     */
    ResourceBundle msgBundle = XMLMessageSystem.getBundle("database:database");

    /**
     * Selects the DriverManager route when dbDriver is non-null; dbURL may be a prefix to which
     * the connect methods append dbName.
     */
    public databaseConnect(String dbName, String dbUser, String dbPassword, 
            String dbDriver, String dbURL){
        databaseUrl = dbURL;jdbcDriver = dbDriver;
        databaseName = dbName;userName = dbUser;password = dbPassword;
    }

    /**
     * Leaves jdbcDriver null, so connecting takes the ODBC bridge route; for example, databasename
     * sales gives the URL jdbc:odbc:sales.
     */
    public databaseConnect(String databasename, String username, String passwd){
        databaseName=databasename; userName=username; password=passwd;
        databaseUrl="jdbc:odbc:"+databaseName;
    }

    /**
     * Replaces connProps with props, which must be non-null and contain DataSourceClass.
     * databaseUrl and jdbcDriver stay null.
     */
    public databaseConnect(String databasename, String username, String passwd, Properties props){
        databaseName = databasename; userName = username; password = passwd; connProps = props;
    }

    /**
     * Sets only the driver class, as used by the timeout methods; name, user, password and URL
     * stay null.
     */
    public databaseConnect(String jdbcDriver){
        this.jdbcDriver = jdbcDriver;
    }

    /**
     * All fields stay null and connProps stays empty.
     */
    public databaseConnect(){}

    // provides a user direct access to the database handle
    public Connection getDatabaseConnection() { 
        // Returns conn as is, which may be null or already closed; getConnectionObject filters
        // closed connections out.
        return (conn);
    }

    public String getConnectionErrorMessage() {
        return connectionErrorMessage;
    }

    /**
     * Connects by the first route that applies, stores the connection in conn and returns true.
     * Failures caught below set conn to null and connectionErrorMessage, then return false instead
     * of throwing.
     */
    public boolean dbConnect(){

        // get preference for default number of rows to prefetch
        databasePrefs db = new databasePrefs();
        // Read once per call and passed on as defaultRowPrefetch on every route.
        String defaultRowPrefetch = db.getDefaultRowPreFetch();

        // if data source connection properties are given, connect through a DataSource
        if(false == connProps.isEmpty()){
            try{
                String InputURL = connProps.getProperty("URL");
                String InputServer = connProps.getProperty("Server");
                String InputDriverType = connProps.getProperty("DriverType");
                String InputPort = connProps.getProperty("PortNumber");
                String InputAuthType = connProps.getProperty("AuthType");
                String dataSourceClassName = connProps.getProperty("DataSourceClass");
                // Any loading, instantiation, reflection or cast failure in this block is caught
                // below and turned into a false return.
                Class<?> dataSourceClass = ClassLoaderBridge.findClass(dataSourceClassName);
                Object newDataSourceObj = dataSourceClass.newInstance();

                Class<?>[] param = new Class[1];
                param[0] = String.class;
                // setServerName(String) is looked up even when no Server value is given, so the
                // data source class must declare it; otherwise getMethod throws
                // NoSuchMethodException and the connect fails.
                Method ServerNameMethod = dataSourceClass.getMethod("setServerName", param);
                if(null != InputServer && InputServer.length()>0)
                    ServerNameMethod.invoke(newDataSourceObj, InputServer);

                // set the URL
                if (null != InputURL && InputURL.length() > 0) {
                    Class<?>[] param1 = new Class[1];
                    param1[0] = InputURL.getClass();
                    Method setURLMethod = dataSourceClass.getMethod("setURL", param1);
                    setURLMethod.invoke(newDataSourceObj, InputURL);
                }

                // set the driver type
                if (null != InputDriverType && InputDriverType.length() > 0) {
                    Class<?>[] param2 = new Class[1];
                    param2[0] = InputDriverType.getClass();
                    Method setDriverTypeMethod = dataSourceClass.getMethod("setDriverType", param2);
                    setDriverTypeMethod.invoke(newDataSourceObj, InputDriverType);
                }
                // databaseName, userName and password from the constructor are applied only when
                // non-empty, so an empty password leaves the data source's password unset.
                if (null != databaseName && databaseName.length() > 0) {
                    Class<?>[] param3 = new Class[1];
                    param3[0] = databaseName.getClass();
                    Method setDatabaseNameMethod = dataSourceClass.getMethod("setDatabaseName", param3);
                    setDatabaseNameMethod.invoke(newDataSourceObj, databaseName);
                }
                if (null != userName && userName.length() > 0){
                    Class<?>[] param4 = new Class[1];
                    param4[0] = userName.getClass();
                    Method setUserNameMethod = dataSourceClass.getMethod("setUser", param4);
                    setUserNameMethod.invoke(newDataSourceObj, userName);
                }
                if (null != password && password.length() > 0){
                    Class<?>[] param5 = new Class[1];
                    param5[0] = password.getClass();
                    Method setPasswordMethod = dataSourceClass.getMethod("setPassword", param5);
                    setPasswordMethod.invoke(newDataSourceObj, password);
                }
                if (null != InputPort && InputPort.length() > 0){
                    Class<?>[] param6 = new Class[1];
                    param6[0] = int.class;
                    Method setPortMethod = dataSourceClass.getMethod("setPortNumber", param6);
                    // The port text is parsed as a decimal int, so 1433 becomes 1433; non-numeric
                    // text throws NumberFormatException, which the generic catch reports.
                    setPortMethod.invoke( newDataSourceObj, Integer.parseInt(InputPort) );
                }

                if (null != InputAuthType && InputAuthType.length() > 0){ 
                    // Only the value Windows, in any letter case, has an effect; any other
                    // AuthType is ignored.
                    if(InputAuthType.equalsIgnoreCase("Windows")) {
                        // no user name or password is required a windows authentication is used.
                        Class<?>[] paramNT = new Class[1];
                        paramNT[0] = boolean.class;
                        Method setIntegratedAuthnMethod = dataSourceClass.getMethod("setIntegratedSecurity", paramNT);
                        setIntegratedAuthnMethod.invoke(newDataSourceObj, true);

                    }
                }

                Properties connProperties = new Properties();
                //catch exception if driver does not support setConnectionProperties
                try {
                    Class<?>[] paramConn = new Class[1];
                    paramConn[0] = Properties.class;
                    Method setRowPrefetchMethod = dataSourceClass.getMethod("setConnectionProperties", paramConn);
                    // If the class lacks setConnectionProperties, the prefetch preference is
                    // simply not applied and connecting continues.
                    connProperties.put ("defaultRowPrefetch", defaultRowPrefetch);
                    setRowPrefetchMethod.invoke(newDataSourceObj, connProperties);
                } catch(Exception u){
                    //do nothing, just catch the exception thrown
                }

                // if logintimeout is set, get it.
                int logintimeout = 0;
                // The login timeout is JVM-wide DriverManager state, set for example by
                // connectionTimeOut(int); zero means unset, so the data source keeps its own
                // default. invoke unboxes the Integer below to match the int parameter.
                logintimeout = DriverManager.getLoginTimeout();
                if (0 != logintimeout) { // checking for timeout of zero
                    Class<?>[] paramTimeOut = new Class[1];
                    paramTimeOut[0] = int.class;
                    Method setLoginMethod = dataSourceClass.getMethod("setLoginTimeout", paramTimeOut);
                    setLoginMethod.invoke(newDataSourceObj, new Integer(logintimeout));
                }

                // The instance must implement javax.sql.DataSource; otherwise the
                // ClassCastException is reported through the generic catch.
                conn = ((DataSource)newDataSourceObj).getConnection();

                return true;
            } catch( SQLException e ){
                conn=null;
                connectionErrorMessage = e.getMessage();
                return false;
            } catch (ClassNotFoundException c) {
                conn = null;
                connectionErrorMessage = msgBundle.getString("driverNotFound");
                return false;
            } catch (Exception c) {
                conn = null;
                connectionErrorMessage = c.getMessage();
                return false;
            }
        }

        if(jdbcDriver!=null){
            try{
                if(!databaseUrl.endsWith(databaseName)&&!databaseUrl.endsWith(")")&&!databaseUrl.endsWith(";")&&!databaseUrl.endsWith("&"))
                    databaseUrl=databaseUrl+databaseName;
                // Throws SQLException when no registered driver accepts the URL, which sends
                // control to explicit driver registration.
                DriverManager.getDriver(databaseUrl);
            }
            catch(Exception e){
                // no registered driver accepts the url, so instantiate and register it explicitly
                try {
                    Class<?> objClass = ClassLoaderBridge.findClass(jdbcDriver);
                    Driver driver = (Driver) objClass.newInstance();
                    // The driver instance is registered through the DrivJDBC wrapper rather than
                    // directly.
                    DriverManager.registerDriver(new DrivJDBC(driver));
                } catch(Exception driverNotFound) {
                    conn=null;
                    connectionErrorMessage = msgBundle.getString("driverNotFound");
                    return false;
                }
            }

            try{
                // Repeating the check does not append the name twice, because after the first
                // append the URL already ends with databaseName.
                if(!databaseUrl.endsWith(databaseName)&&!databaseUrl.endsWith(")")&&!databaseUrl.endsWith(";")&&!databaseUrl.endsWith("&"))
                    databaseUrl=databaseUrl+databaseName;

                Properties connProperties = new Properties();
                // Properties rejects null values, so a null userName or password throws
                // NullPointerException; on this route the catch below turns that into a false
                // return.
                connProperties.put ("user", userName);
                connProperties.put ("password", password);
                connProperties.put ("defaultRowPrefetch", defaultRowPrefetch);
                conn=DriverManager.getConnection(databaseUrl, connProperties);

                return true;
            }
            catch(Exception e){
                conn=null;
                connectionErrorMessage = e.getMessage();
                return false;
            }
        }

        try{
            // Loading a bridge class registers its driver with DriverManager through its static
            // initializer; the com.ms bridge is tried first, then the sun one.
            Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
        }
        catch(Exception e){
            try{Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");} 
            catch(Exception j){conn=null;
            connectionErrorMessage = msgBundle.getString("bridgeNotFound");
            return false;
            }
        }

        // The bridge driver is loaded; connecting can still fail,
        // e.g. if the data source name is not defined.

        try{
            // Only SQLException is caught on this route, so a NullPointerException from a null
            // userName or password reaches the caller.
            Properties connProperties = new Properties();
            connProperties.put ("user", userName);
            connProperties.put ("password", password);
            connProperties.put ("defaultRowPrefetch", defaultRowPrefetch);
            conn=DriverManager.getConnection(databaseUrl, connProperties);

            return true;
        }
        catch(SQLException e){
            conn=null;
            connectionErrorMessage = e.getMessage();
            return false;
        }
    }


    /**
     * makeDatabaseConnection is like the method dbConnect with the added
     * functionality of returning a flag indicating TRUE (successful connection) or
     * FALSE (unsuccess connection), and also returns A STRING CONTAINING AN ERROR
     * MESSAGE which can be displayed 
     */

    public Vector makeDatabaseConnection(){
        // Holds Boolean.TRUE and the connection on success, or Boolean.FALSE, null and an error
        // message on failure. Unlike dbConnect, this method never sets connectionErrorMessage,
        // though it still updates conn.
        Vector DataVector =new Vector();
        String errorMessage ="";

        //get the default row prefetch preference
        databasePrefs dp = new databasePrefs();
        String defaultRowPrefetch = dp.getDefaultRowPreFetch();

        // if data source connection properties are given, connect through a DataSource
        if(false == connProps.isEmpty()){

            try{
                String InputURL = connProps.getProperty("URL");
                String InputServer = connProps.getProperty("Server");
                String InputDriverType = connProps.getProperty("DriverType");
                String InputPort = connProps.getProperty("PortNumber");
                String InputAuthType = connProps.getProperty("AuthType");
                String dataSourceClassName = connProps.getProperty("DataSourceClass");
                // Same reflective DataSource setup as dbConnect, including the requirement that
                // setServerName(String) exist.
                Class<?> dataSourceClass = com.mathworks.util.ClassLoaderBridge.findClass(dataSourceClassName);
                Object newDataSourceObj = dataSourceClass.newInstance();

                Class<?>[] param = new Class[1];
                param[0] = String.class;
                Method ServerNameMethod = dataSourceClass.getMethod("setServerName", param);
                if(null != InputServer && InputServer.length()>0)
                    ServerNameMethod.invoke(newDataSourceObj, InputServer);

                // set the URL
                if (null != InputURL && InputURL.length() > 0) {
                    Class<?>[] param1 = new Class[1];
                    param1[0] = InputURL.getClass();
                    Method setURLMethod = dataSourceClass.getMethod("setURL", param1);
                    setURLMethod.invoke(newDataSourceObj, InputURL);
                }

                // set the driver type
                if (null != InputDriverType && InputDriverType.length() > 0) {
                    Class<?>[] param2 = new Class[1];
                    param2[0] = InputDriverType.getClass();
                    Method setDriverTypeMethod = dataSourceClass.getMethod("setDriverType", param2);
                    setDriverTypeMethod.invoke(newDataSourceObj, InputDriverType);
                }
                if (null != databaseName && databaseName.length() > 0) {
                    Class<?>[] param3 = new Class[1];
                    param3[0] = databaseName.getClass();
                    Method setDatabaseNameMethod = dataSourceClass.getMethod("setDatabaseName", param3);
                    setDatabaseNameMethod.invoke(newDataSourceObj, databaseName);
                }
                if (null != userName && userName.length() > 0){
                    Class<?>[] param4 = new Class[1];
                    param4[0] = userName.getClass();
                    Method setUserNameMethod = dataSourceClass.getMethod("setUser", param4);
                    setUserNameMethod.invoke(newDataSourceObj, userName);
                }
                if (null != password && password.length() > 0){
                    Class<?>[] param5 = new Class[1];
                    param5[0] = password.getClass();
                    Method setPasswordMethod = dataSourceClass.getMethod("setPassword", param5);
                    setPasswordMethod.invoke(newDataSourceObj, password);
                }
                if (null != InputPort && InputPort.length() > 0){
                    Class<?>[] param6 = new Class[1];
                    param6[0] = int.class;
                    Method setPortMethod = dataSourceClass.getMethod("setPortNumber", param6);
                    setPortMethod.invoke( newDataSourceObj, Integer.parseInt(InputPort) );
                }

                if (null != InputAuthType && InputAuthType.length() > 0){ 
                    if(InputAuthType.equalsIgnoreCase("Windows")) {
                        // no user name or password is required a windows authentication is used.
                        Class<?>[] paramNT = new Class[1];
                        paramNT[0] = boolean.class;
                        Method setIntegratedAuthnMethod = dataSourceClass.getMethod("setIntegratedSecurity", paramNT);
                        setIntegratedAuthnMethod.invoke(newDataSourceObj, true);
                    }
                }


                Properties connProperties = new Properties();
                //catch exception if driver does not support setConnectionProperties
                try {
                    Class<?>[] paramConn = new Class[1];
                    paramConn[0] = Properties.class;
                    Method setRowPrefetchMethod = dataSourceClass.getMethod("setConnectionProperties", paramConn);
                    connProperties.put ("defaultRowPrefetch", defaultRowPrefetch);
                    setRowPrefetchMethod.invoke(newDataSourceObj, connProperties);
                } catch(Exception u){
                    //do nothing, just catch the exception thrown
                }

                // if logintimeout is set, get it.
                int logintimeout = 0;
                logintimeout = DriverManager.getLoginTimeout();
                // Zero means no timeout was set through DriverManager, so the data source default
                // is kept.
                if (logintimeout != 0){
                    Class<?>[] paramTimeOut = new Class[1];
                    paramTimeOut[0] = int.class;
                    Method setLoginMethod = dataSourceClass.getMethod("setLoginTimeout", paramTimeOut);
                    setLoginMethod.invoke(newDataSourceObj, new Integer(logintimeout));
                }

                conn = ((DataSource)newDataSourceObj).getConnection();

                //used to indicate success
                DataVector.addElement(new Boolean(true));
                //return the connection
                DataVector.addElement(conn);

                // Two elements on success, so getConnectionMessage falls back to the empty string
                // for this vector.
                return DataVector;
            }catch( SQLException e ){
                // Each failure branch builds the three-element form with conn cleared, using the
                // same error texts as dbConnect.
                Boolean bb =   new Boolean(false);
                conn   =  null;
                errorMessage  =  e.getMessage();

                DataVector.addElement(bb);
                //return the connection
                DataVector.addElement(conn);
                //return a message
                DataVector.addElement(errorMessage);

                return DataVector;

            } catch (ClassNotFoundException c) {
                Boolean bb =   new Boolean(false);
                conn  =  null;
                errorMessage  =  msgBundle.getString("driverNotFound");

                DataVector.addElement(bb);
                //return the connection
                DataVector.addElement(conn);
                //return a message
                DataVector.addElement(errorMessage);

                return DataVector;
            } catch (Exception c) {
                Boolean bb =   new Boolean(false);
                conn  =  null;
                errorMessage  =  c.getMessage();

                DataVector.addElement(bb);
                //return the connection
                DataVector.addElement(conn);
                //return a message
                DataVector.addElement(errorMessage);

                return DataVector;
            }
        }

        if(jdbcDriver != null){
            try{
                // Same URL completion as in dbConnect: the name is appended unless the URL ends
                // with it or with ), ; or &.
                if(!databaseUrl.endsWith(databaseName)&&!databaseUrl.endsWith(")")&&!databaseUrl.endsWith(";")&&!databaseUrl.endsWith("&"))
                    databaseUrl=databaseUrl+databaseName;

                DriverManager.getDriver(databaseUrl);
            }
            catch(Exception e){
                // no registered driver accepts the url, so instantiate and register it explicitly
                try {
                    Class<?> objClass = com.mathworks.util.ClassLoaderBridge.findClass(jdbcDriver);
                    Driver driver = (Driver)objClass.newInstance();
                    DriverManager.registerDriver(new DrivJDBC(driver));
                } catch(Exception driverNotFound) {
                    Boolean bb =   new Boolean(false);
                    conn   =  null;
                    errorMessage  =  msgBundle.getString("driverNotFound");
                    DataVector.addElement(bb);
                    //return the connection
                    DataVector.addElement(conn);
                    //return a message
                    DataVector.addElement(errorMessage);

                    return DataVector;
                }
            }
            try{

                if(!databaseUrl.endsWith(databaseName)&&!databaseUrl.endsWith(")")&&!databaseUrl.endsWith(";")&&!databaseUrl.endsWith("&"))
                    databaseUrl=databaseUrl+databaseName;
                Properties connProperties = new Properties();
                connProperties.put ("user", userName);
                connProperties.put ("password", password);
                connProperties.put ("defaultRowPrefetch", defaultRowPrefetch);
                conn=DriverManager.getConnection(databaseUrl, connProperties);

                //used to indicate success
                DataVector.addElement(new Boolean(true));
                //return the connection
                DataVector.addElement(conn);

                return DataVector;
            }
            catch(Exception e){
                Boolean bb =   new Boolean(false);
                conn   =  null;
                errorMessage  =  e.getMessage();

                DataVector.addElement(bb);
                //return the connection
                DataVector.addElement(conn);
                //return a message
                DataVector.addElement(errorMessage);

                return DataVector;
            }
        }

        try{
            Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
        }
        catch(Exception e){
            // If neither bridge class loads, the failure vector carries the localized
            // bridgeNotFound text.
            try{Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");} 
            catch(Exception j){
                Boolean bb =   new Boolean(false);
                conn   =  null;
                errorMessage  =  msgBundle.getString("bridgeNotFound");
                DataVector.addElement(bb);
                //return the connection
                DataVector.addElement(conn);
                //return a message
                DataVector.addElement(errorMessage);

                return DataVector;
            }
        }

        // The bridge driver is loaded; connecting can still fail,
        // e.g. if the data source name is not defined.

        try{
            Properties connProperties = new Properties();
            connProperties.put ("user", userName);
            connProperties.put ("password", password);
            connProperties.put ("defaultRowPrefetch", defaultRowPrefetch);
            // A NullPointerException from a null user or password is not caught here and escapes
            // the method instead of producing a vector.
            conn=DriverManager.getConnection(databaseUrl, connProperties);

            //used to indicate success
            DataVector.addElement(new Boolean(true));
            //return the connection
            DataVector.addElement(conn);
            
        }
        catch(SQLException e){
            Boolean bb =   new Boolean(false);
            conn   =  null;
            errorMessage  =  e.getMessage();

            DataVector.addElement(bb);
            //return the connection
            DataVector.addElement(conn);
            //return a message
            DataVector.addElement(errorMessage);
        }

        // Reached after either branch above, with two elements on success or three on failure.
        return DataVector;
    }

    /**
     * This method returns a flag indicating if a valid connection is made.
     * This is determined from the values returned by the method
     * makeDatabaseConnection. 
     */

    public boolean validConnectionMade(Vector isValidConnectionMade){
        boolean success;
        // Expects a Vector from makeDatabaseConnection; an empty Vector throws
        // ArrayIndexOutOfBoundsException, and a non-Boolean first element throws
        // ClassCastException.
        Boolean bb =  (Boolean) isValidConnectionMade.elementAt(0);
        success = bb.booleanValue();
        return success;
    }

    /**
     * The method getValidConnection returns a valid database
     * connection. This method should be called only if the method
     * validConnectionMade returns true.
     */

    public Connection getValidConnection(Vector ValidConnection){
        // Element 1 is null in every failure vector, so a false flag yields null here.
        return (Connection) ValidConnection.elementAt(1);
    }

    /**
     * This method returns an error message.This can be used
     * to get an error message in the case the method makeDatabaseConnection
     * returns false.
     */

    public String getConnectionMessage(Vector Message){
        String errorMessage;
        try{
            // Success vectors have only two elements, so elementAt(2) throws and the empty string
            // is returned; any other exception, such as a non-String element, also gives the empty
            // string.
            errorMessage= (String) Message.elementAt(2);
        }
        catch (Exception e){
            errorMessage = "";
        }
        return errorMessage;
    }


    //  Returns the open connection, or null if there is none or it is closed.
    //  A JDBC error while checking is passed on to the caller.
    public Connection getConnectionObject() throws SQLException {
        // A null conn, for example before connecting or after closeConnection, gives null without
        // touching the driver.
        if(conn!=null) {
            try {
                if(conn.isClosed()) {
                    return null;
                } else {
                    return conn;
                }
            } catch (SQLException sqlE) {
                throw sqlE;
            }
        } else {
            return null;
        }
    }

    public String getDataSourceName(){
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourcename){
        dataSourceName = dataSourcename;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns the live Properties object, so changes made through it affect which route the next
     * connect takes.
     */
    public Properties getConnProps(){
        return connProps;
    }

    /**
     * After a DriverManager-route connect, this includes any appended database name.
     */
    public String getDatabaseUrl(){
        return databaseUrl;
    }

    public String getJdbcDriver(){
        return jdbcDriver;
    }

    public String getDatabaseName(){
        return databaseName;
    }

    public int connectionTimeOut(){

        try{
            // Loading any of the three driver classes only gates the result; the value read back
            // is DriverManager's JVM-wide login timeout. A null jdbcDriver makes Class.forName
            // throw, so the bridge classes are tried next.
            Class.forName(jdbcDriver);
            return DriverManager.getLoginTimeout();
        }
        catch(Exception e){;
        try{
            Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
            return DriverManager.getLoginTimeout();
        }
        catch(Exception j){;
        try{Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
        return DriverManager.getLoginTimeout();
        } 
        catch(Exception k){
            // -1 means none of the three driver classes could be loaded.
            return -1;
        }
        }
        }
    }
    
    public int connectionTimeOut(int seconds){

        try{
            Class.forName(jdbcDriver);
            // Sets the timeout for every later DriverManager connection in the JVM, and the
            // DataSource route copies a nonzero value too. The return is the value read back, or
            // -1 when no driver class loads.
            DriverManager.setLoginTimeout(seconds);
            return DriverManager.getLoginTimeout();
        }
        catch(Exception e){
        try{
            Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
            DriverManager.setLoginTimeout(seconds);
            return DriverManager.getLoginTimeout();
        }
        catch(Exception j){
        try{Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
        DriverManager.setLoginTimeout(seconds);
        return DriverManager.getLoginTimeout();
        }
        catch(Exception k){
            return -1;
        }
        }
        }
    }
    
    public String toggleAutoCommit(Connection conn) {
        boolean isAutoCommit;
        String errorMessage="";
        try{
            // Only reads the setting. Returns true or false as text, or the driver's error message
            // when reading fails, so callers tell the cases apart by comparing with those two
            // strings.
            isAutoCommit = conn.getAutoCommit();
        }
        catch(SQLException e){
            errorMessage =e.getMessage(); 
            return errorMessage;
        }
        if(isAutoCommit)
            return "true";
        else
            return "false" ;

    }

    public String toggleAutoCommit(Connection conn, String flag) {
        boolean isAutoCommit;
        String errorMessage="";
        try{
            // Only the exact text false disables auto-commit; any other value, such as False or
            // off, enables it, and a null flag throws NullPointerException.
            if(flag.equals("false"))
                conn.setAutoCommit(false);
            else
                conn.setAutoCommit(true);
            // Reads the state back so the return reflects what the driver actually applied.
            isAutoCommit = conn.getAutoCommit();
        }
        catch(SQLException e){
            errorMessage =e.getMessage(); 
            return errorMessage;
        }
        if(isAutoCommit)
            return "true";
        else
            return "false" ;

    }

    /**
     * This and the following methods use the field conn. When no connection was made they throw
     * NullPointerException, except rollback, isClosed and isConnection, which catch it.
     */
    public String getAutoCommit(){
        try{
            // Uses the field conn, not a passed Connection; returns on or off, or null when the
            // driver reports an error.
            if(!conn.getAutoCommit())
                return "off";
            else
                return "on";
        }
        catch(SQLException e)
        {
            return null;
        }
    }

    public boolean isReadOnly(){
        try{
            // A driver error is reported as false, the same as a writable connection.
            return conn.isReadOnly();
        }
        catch(SQLException e){
            return false;}
    }

    public int commit(){

        try 
        {
            conn.commit();
            // Returns 1 on success and -1 on SQLException.
            return 1;
        } 
        catch (SQLException e){
            return -1;
        }
    }

    public int rollback(){
        try{
            // Catches every Exception, so with no connection the NullPointerException also becomes
            // -1.
            conn.rollback();
            return 1;
        }
        catch(Exception e) {
            return -1;
        }
    }

    public int getTransactionIsolation(){

        try{
            // Returns a java.sql.Connection level constant, for example 2 for
            // TRANSACTION_READ_COMMITTED, or -1 on error.
            return conn.getTransactionIsolation();
        }
        catch(SQLException e)
        {
            return -1;
        }
    }

    public String getCatalog(){
        try{
            return conn.getCatalog();
        }
        catch (SQLException e)
        {
            return  null;
        }
    }

    public String getWarnings(){
        try
        {
            // Only the first warning's message is returned, or null when there are none.
            SQLWarning warning = conn.getWarnings();
            // Falls back to the warning's toString when its message is null.
            return warning == null ? null : warning.getMessage() != null ? warning.getMessage() : warning.toString();
        }
        catch (SQLException e){
            return null;
        }
    }

    public PreparedStatement prepareStatement(String sql)
    {
        PreparedStatement ps;
        try{
            // Prepared on the shared conn; a SQL error yields null, so callers must check before
            // use.
            ps = conn.prepareStatement(sql);
        }
        catch (SQLException e){
            ps = null;
        }

        return ps;
    }

    public CallableStatement prepareCall(Connection c,String sql)
    {
        CallableStatement cs;
        try{
            // Uses the Connection passed in rather than conn, so it works without a connect call
            // on this object.
            cs = c.prepareCall(sql);

        }
        catch (SQLException e){
            cs = null;
        }
        return cs;
    }

    public boolean isClosed()
    {
        boolean closed;
        try
        {
            // Any exception, including NullPointerException when conn is null, counts as closed.
            closed = conn.isClosed();
        }
        catch(Exception e)
        {
            closed = true;
        }
        return closed;
    }

    public boolean isConnection() {
        boolean connected;
        // getMetaData serves as a probe: a call that completes means a usable connection, and any
        // exception, including one from a null conn, gives false.
        try
        {   conn.getMetaData();
            connected = true;
        }
        catch(Exception e)
        {
            connected = false;
        }
        return connected;
    }

    public void closeConnection(){
        try{

            // isClosed returns true for a null conn, so calling this twice or before connecting
            // never dereferences conn.
            if(!isClosed()) {
                conn.close();
                // Cleared only after close succeeds; if close throws SQLException, conn is kept
                // and the gc request below is skipped.
                conn =   null;
            }
            // Requests a garbage collection run after closing.
            System.gc();
        }
        catch(SQLException e){
        }
    }

    public void setAutoCommit(boolean autoCommit){
        try
        {
            // SQLException is swallowed, so callers that need confirmation read the setting back,
            // for example with getAutoCommit.
            conn.setAutoCommit(autoCommit);
        }
        catch(SQLException e){
        }
    }

    public void setReadOnly(boolean readOnly) {
        try{
            // Driver errors are ignored; isReadOnly shows the value that took effect.
            conn.setReadOnly(readOnly);
        }  
        catch (SQLException e) {
        }
    }

    public void setTransactionIsolation(int level){
        try {
            // level should be one of the java.sql.Connection TRANSACTION_ constants; a rejected
            // level is ignored without notice, and getTransactionIsolation shows the result.
            conn.setTransactionIsolation(level);
        }
        catch(SQLException e)
        {
        }
    }
}
