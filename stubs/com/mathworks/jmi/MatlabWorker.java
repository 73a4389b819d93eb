/*
 * Stand-in for the host's worker, which runs a piece of work on the host's one thread and then
 * hands its result to the Swing thread: the host can't be had here. One shared thread stands for
 * the host's thread. eval and feval answer the host functions the tool calls from a data-source
 * file, a Properties file named by the system property "datasources":
 *   NAME.odbc=<jdbc url>                           an ODBC data source
 *   NAME.driver, NAME.url                          a JDBC data source
 *   NAME.class, NAME.vendor, NAME.server,
 *   NAME.port, NAME.database, NAME.option          a DataSource data source (option optional)
 * assignin keeps its value in a map standing for the base workspace; any other call is printed.
 */
package com.mathworks.jmi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.SwingUtilities;

public abstract class MatlabWorker {

    // The host's one thread: work queued here runs one piece at a time, in the order started.
    private static final ExecutorService HOST_THREAD = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "host");
                    t.setDaemon(true);
                    return t;
                }
            });

    // The base workspace: variable name to value
    private static final Map<String, Object> BASE_WORKSPACE =
            Collections.synchronizedMap(new HashMap<String, Object>());

    public abstract Object runOnMatlabThread() throws Exception;

    public abstract void runOnAWTEventDispatchThread(Object result);

    /**
     * Runs runOnMatlabThread on the host thread, then runOnAWTEventDispatchThread with its result
     * on the Swing thread. An exception thrown by runOnMatlabThread is printed and ends the work.
     */
    public void start() {
        HOST_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final Object result;
                try {
                    result = runOnMatlabThread();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        runOnAWTEventDispatchThread(result);
                    }
                });
            }
        });
    }

    /**
     * Evaluates a command; here a command is the name of a function called with no arguments.
     */
    public Object eval(String command, int nargout) throws Exception {
        return feval(command.trim(), new Object[0], nargout);
    }

    public Object feval(String function, Object[] args, int nargout) throws Exception {
        if (function.equals("getdatasources")) {
            return getDataSources();
        } else if (function.equals("database.internal.getJdbcParams")) {
            return getJdbcParams((String) args[0]);
        } else if (function.equals("database.internal.setJdbcParams")) {
            setJdbcParams((String) args[0], (String) args[1], (String) args[2]);
            return null;
        } else if (function.equals("assignin")) {
            // assignin('base', name, value)
            BASE_WORKSPACE.put((String) args[1], args[2]);
            System.out.println(args[1] + " = " + contents(args[2]));
            return null;
        }
        // The host would run any other function; here it is only shown.
        System.out.println(function + "(" + contents(args) + ")");
        return null;
    }

    /**
     * @return the value of a variable in the base workspace, or null if there is none.
     */
    public static Object getBaseVariable(String name) {
        return BASE_WORKSPACE.get(name);
    }

    // The names of the data sources, sorted
    private static String[] getDataSources() throws IOException {
        TreeSet<String> names = new TreeSet<String>();
        for (String key : readDataSources().stringPropertyNames()) {
            names.add(key.substring(0, key.lastIndexOf('.')));
        }
        return names.toArray(new String[names.size()]);
    }

    /*
     * The seven fields the login dialog reads: {name, driver, url, null, null, null, null} for a
     * JDBC data source, {name, class, vendor, server, port, database, option} for a DataSource
     * data source (option may be null), and none for an ODBC data source.
     */
    private static Object[] getJdbcParams(String name) throws Exception {
        Properties p = readDataSources();
        if (p.getProperty(name + ".class") != null) {
            return new Object[] {name, p.getProperty(name + ".class"),
                p.getProperty(name + ".vendor"), p.getProperty(name + ".server"),
                p.getProperty(name + ".port"), p.getProperty(name + ".database"),
                p.getProperty(name + ".option")};
        } else if (p.getProperty(name + ".driver") != null) {
            return new Object[] {name, p.getProperty(name + ".driver"),
                p.getProperty(name + ".url"), null, null, null, null};
        } else if (p.getProperty(name + ".odbc") != null) {
            return new Object[0];
        }
        throw new Exception("Data source " + name + " is not defined in " + dataSourceFile());
    }

    // Saves a JDBC data source, replacing any data source of that name.
    private static void setJdbcParams(String name, String driver, String url) throws Exception {
        File file = dataSourceFile();
        if (file == null) {
            throw new Exception("No data-source file: start with -Ddatasources=FILE");
        }
        Properties p = readDataSources();
        for (String key : p.stringPropertyNames()) {
            if (key.substring(0, key.lastIndexOf('.')).equals(name)) {
                p.remove(key);
            }
        }
        p.setProperty(name + ".driver", driver);
        p.setProperty(name + ".url", url);
        OutputStream out = new FileOutputStream(file);
        try {
            p.store(out, "Data sources of the stand-in host");
        } finally {
            out.close();
        }
    }

    private static File dataSourceFile() {
        String path = System.getProperty("datasources");
        return path == null ? null : new File(path);
    }

    // The data-source file's entries; none while there is no file.
    private static Properties readDataSources() throws IOException {
        Properties p = new Properties();
        File file = dataSourceFile();
        if (file != null && file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        }
        return p;
    }

    // A value as text, with the contents of arrays and maps
    private static String contents(Object value) {
        if (value instanceof Object[]) {
            return Arrays.deepToString((Object[]) value);
        } else if (value instanceof Map) {
            StringBuilder text = new StringBuilder("{");
            for (Object entry : ((Map) value).entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                text.append(text.length() > 1 ? ", " : "").append(e.getKey()).append(": ")
                        .append(contents(e.getValue()));
            }
            return text.append("}").toString();
        }
        return String.valueOf(value);
    }
}
