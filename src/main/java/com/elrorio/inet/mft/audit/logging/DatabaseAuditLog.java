/*
 * Audit log that listens on an event bus and stores its entries through a pooled JDBC data source.
 * The constructor builds the pool, starts the task performer and binds three handler classes.
 * addEntry queues a LogUpdateTask instead of writing inline. onRecord renders recent entries as
 * text, onLogFailure returns a cursor over a date range, and onLogState probes the table with a
 * one-row query. The static accessors give package classes the instance's connection, table and
 * logger.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;
import com.elrorio.util.task.TaskPerformer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class DatabaseAuditLog
        extends AbstractEventLogger
        implements
        RecordEventHandler,
        LogFailureEventHandler, 
        LogStateEventHandler {
    private static final LogFormat formatter = new AuditRecordFormatter();

    private final PooledDataSourceFactory dataSourceFactory;
    private final DataSource dataSource;
    private final LogTable table;
    private final TaskPerformer taskPerformer;

    public DatabaseAuditLog(Domain domain, LogTaskInfo source) throws Exception{
        super(domain, source.isEnabled());
        // One pool per log, built from the task info's name, source and destination; create() is
        // called once and its DataSource is kept.
        this.dataSourceFactory = new PooledDataSourceFactory(source.getName(), source.getSource(), source.getDestination());
        this.dataSource = dataSourceFactory.create();
        this.table = new LogTable();
        this.taskPerformer = source.getTaskPerformer();
        // The performer starts before events are bound, so tasks queued by early events have a
        // running performer.
        taskPerformer.start();
        logger.log(Level.INFO, (new StringBuffer()).append(messages[5]).append(eventBus).toString());


        // Bound last, once every final field is assigned.
        bindEvents();
    }

    public void configure(LogSink sink){
        sink.writeInfo(dataSourceFactory.getUri());
        sink.writeWarning(dataSourceFactory.getUsername());
        sink.writeError(dataSourceFactory.getPassword());
        sink.setEnabled(logCommands);
        sink.setTaskPerformer(taskPerformer);
    }

    public void onRecord(ResultEvent2 event) {
        // debugMode is read once, so a change during the loop does not alter this call.
        boolean onStartLog =  debugMode;
        Connection connection = null;
        try {
            connection = getConnection();
            TransferRecord[] records =
                    new RecentEntriesQuery(table)
                            .setLimit(event.getSequence())
                            .load(connection).getEntries();

            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < records.length; i++) {
                // Each formatted record is inserted at the front, so the text reverses the query
                // order; with debugMode set, only the first record is kept. Example: records A, B,
                // C give "CBA".
                buffer.insert(0, formatter.formatRecord(records[i]));
                if (onStartLog) 
                    break;
            }
            event.setValue(buffer.toString());
        } catch (Throwable ex) {
            // On failure the warning is logged and the event value stays unset; finally always
            // returns the connection.
            logger.log(Level.WARNING, messages[4], ex);
        } finally {
            DBTools.close(connection);
        }
    }



    public void onLogFailure(DateRangeEvent event) {
        try {
            // The connection goes to the cursor, which closes it in its close(); if construction
            // fails, the event result is not set.
            event.setResult(new AuditRecordCursor(table, event.getStart(), event.getEnd(), getConnection()));
        } catch (Throwable ex) {
            logger.log(Level.WARNING, messages[6], ex);
        }
    }



    public void onLogState(ExceptionEvent event){
        Connection connection = null;
        try{
            connection = getConnection();
            // The result is discarded; completing the query without an exception is what marks the
            // event handled.
            new RecentEntriesQuery(table)
                    .setLimit(1)
                    .load(connection);

            event.setHandled();
        }catch(Throwable e){
             // The failure is stored on the event rather than thrown to the bus.
             event.setError(e);
        }finally{
            DBTools.close(connection);
        }
    }



    public void destroy() {
        // The performer is stopped before the base class tears down.
        taskPerformer.stop();
        super.destroy();
    }

    public String toString() {
        return messages[0];
    }

    /**
     * Each handler Class is resolved on first use and cached in its static field. The methods are
     * synchronized, so two threads cannot resolve the same class concurrently.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        eventBus.bind(((handlerClass1==null) ? (handlerClass1=loadClass13(messages[2])) :
                handlerClass1), this);
        eventBus.bind(((handlerClass2==null) ? (handlerClass2=loadClass13(messages[1])) :
                handlerClass2), this);
        eventBus.bind(((handlerClass3==null) ? (handlerClass3=loadClass13(messages[3])) :
                handlerClass3), this);
    }


    protected synchronized void unbindEvents() {
        eventBus.unbind(((handlerClass1==null) ? (handlerClass1=loadClass13(messages[2])) :
                handlerClass1), this);
        eventBus.unbind(((handlerClass2==null) ? (handlerClass2=loadClass13(messages[1])) :
                handlerClass2), this);
        eventBus.unbind(((handlerClass3==null) ? (handlerClass3=loadClass13(messages[3])) :
                handlerClass3), this);
        // The subclass bindings are removed before the base class unbinds its own, which is the
        // reverse of bindEvents.
        super.unbindEvents();
    }

    
    protected void addEntry(TransferRecord entry) {
        // Writing is deferred to the task performer, so the caller does not wait for the insert.
        taskPerformer.addTask(new LogUpdateTask(this, entry));
    }

    private Connection getConnection() throws SQLException {
        // Locking on dataSource makes getConnection calls from different threads run one at a
        // time.
        synchronized (dataSource) {
            return dataSource.getConnection();
        }
    }

    /**
     * Static accessors for package classes that hold a DatabaseAuditLog instance.
     */
    static Connection getConnection(DatabaseAuditLog log) throws SQLException {
        return log.getConnection();
    }

    static LogTable getFormat(DatabaseAuditLog log) {
        return log.table;
    }

    static Domain getSourceName(DatabaseAuditLog log) {
        return log.eventBus;
    }

    static Logger getLogger(DatabaseAuditLog log) {
        return log.logger;
    }

    static Domain getMessages(DatabaseAuditLog log) {
        return log.eventBus;
    }

    static Class handlerClass1;
    static Class handlerClass2;
    static Class handlerClass3;

    /**
     * A ClassNotFoundException is rethrown as NoClassDefFoundError with the original exception as
     * its cause.
     */
    static Class loadClass13(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }
    /**
     * Public and static, so one change affects onRecord in every instance.
     */
    public static boolean debugMode = false;
    
    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key cycling through five slots by index % 5 and returns the
     * interned string.
     */
    private static String decodeChars(char [] value){
        int remaining=value.length; 
        char []result=value;
        while(remaining >0){
            int index = value.length-remaining;
            char k;
            switch (index% 5){
                case 0: k=(char)(0x45);break;
                case 1: k=(char)(0x68);break;
                case 2: k=(char)(0x4d);break;
                case 3: k=(char)(0x17);break;
                case 4: k=(char)(0x1e);break;
                default: k = 0;
            }
    
            result[index]^=k;
            remaining--;
        }
        return (new String(result)).intern();
    }
    
    /**
     * Filled at class initialisation, before any instance exists. Index 0 is used by toString, 1
     * to 3 name the handler classes, 4 and 6 are warning texts, and 5 prefixes the startup log
     * line.
     */
    private static final String[] messages = new String[]{
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")),
    };
    
    }
