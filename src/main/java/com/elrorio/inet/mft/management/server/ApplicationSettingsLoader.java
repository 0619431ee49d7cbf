/*
 * Keeps one AuditLogWriter per domain name in a map. The map is filled at construction from
 * existing files in the log directory whose names match the prefix and suffix, and otherwise when
 * the first batch arrives for a domain that has no writer yet. The constructor registers this
 * instance on the context for one handler class, and handle(PayloadEvent) registers it on each new
 * domain for two or three more handler classes, depending on storeSeparately. After that, batches
 * write records, result requests get a query, and error events remove and delete the domain's log.
 * The three domain handlers synchronize on the instance because they share the map.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.EntryWrittenEvent;
import com.elrorio.inet.mft.audit.logging.ErrorEvent2;
import com.elrorio.inet.mft.audit.logging.ErrorEventHandler;
import com.elrorio.inet.mft.audit.logging.LogBatchEventHandler;
import com.elrorio.inet.mft.audit.logging.LogEntryEventHandler;
import com.elrorio.inet.mft.audit.logging.ResultEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes audit log entries to one log file per domain.
 */
public class ApplicationSettingsLoader implements ServerRequestHandler, LogBatchEventHandler, LogEntryEventHandler, ErrorEventHandler {

    /**
     * Table of text constants filled by the static block: assertion messages, the logger name, log
     * message texts and the class names passed to loadClass.
     */
    private static final String[] strings = new String[10];
    /**
     * Each log file is named filePrefix + domain name + fileSuffix; loadExistingLogs strips both
     * parts to get the domain name back.
     */
    public static final String fileSuffix;
    public static final String filePrefix;
    private final File logDirectory;
    private final boolean storeSeparately;
    /**
     * Maps domain name to AuditLogWriter, with no generics, so each lookup casts; after
     * construction it is only touched inside synchronized methods.
     */
    private final Map logsByDomain;
    private final Logger logger;


    /**
     * Creates a new instance of this class.
     */
    public ApplicationSettingsLoader(CommonEventContext context, String logDirectoryPath, boolean storeSeparately) {
        boolean breakLoops = ApplicationSettingsLoader.breakLoops;
        this.logDirectory = new File(logDirectoryPath);
        // The path must be an existing directory or must not exist yet; an existing plain file
        // fails the assertion.
        Assert.isTrue(logDirectory.isDirectory() || !logDirectory.exists(), strings[6]);
        if (!logDirectory.exists()) {
            // mkdirs also creates missing parents, and the assertion fails if it returns false.
            Assert.isTrue(logDirectory.mkdirs(), strings[4]);
        }
        this.storeSeparately = storeSeparately;
        logsByDomain = new HashMap();
        logger = Logger.getLogger(strings[5]);
        // The existing logs are loaded before the bind below, so the map is already filled when
        // this instance is registered on the context.
        loadExistingLogs();
        logger.log(Level.INFO, strings[8]);
        // Resolves the handler class by name only the first time, keeps it in handlerClass1, and
        // registers this instance for that class on the context.
        context.bind(handlerClass1 == null ? (handlerClass1 = loadClass(strings[7])) : handlerClass1, this);
        if (Event.handledCount != 0) {
            ApplicationSettingsLoader.breakLoops = breakLoops ? false : true;
        }

    }


    /**
     * Handles a new domain.
     *
     * @param event the domain event that will carry the new domain.
     */
    public void handle(PayloadEvent event) {
        Domain domain = event.getPayload();
        // The binding for handlerClass2 is made only when logs are stored separately; the two
        // bindings below are made for every domain.
        if (storeSeparately) {
            domain.bind(handlerClass2 == null ? (handlerClass2 = ApplicationSettingsLoader.loadClass(strings[2])) : handlerClass2, this);
        }
        domain.bind(handlerClass3 == null ? (handlerClass3 = ApplicationSettingsLoader.loadClass(strings[3])) : handlerClass3, this);
        domain.bind(handlerClass4 == null ? (handlerClass4 = ApplicationSettingsLoader.loadClass(strings[1])) : handlerClass4, this);
    }


    /**
     * Saves an audit log entry.
     *
     * @param event the entry written event
     */
    public synchronized void onLogBatch(EntryWrittenEvent event) {
        // The event context must be a Domain; any other type throws ClassCastException before the
        // try block, so it is not logged here.
        String domain = ((Domain) event.getContext()).getName();
        AuditLogWriter writer = (AuditLogWriter) logsByDomain.get(domain);
        try {
            if (writer == null) {
                // For a domain named sales, the file is logDirectory/filePrefix + "sales" +
                // fileSuffix; the put only runs after the constructor succeeds, so a failed open
                // is retried on the next batch.
                writer = new AuditLogWriter(new File(logDirectory, new StringBuffer(filePrefix).append(domain).append(fileSuffix).toString()));
                logsByDomain.put(domain, writer);
            }
            writer.writeRecord(event.getEntry());
            // The event is marked handled only after the record is written; any Throwable from
            // creating the writer or writing is logged as a warning and leaves the event
            // unhandled.
            event.setHandled();
        } catch (Throwable error) {
            logger.log(Level.WARNING, strings[9], error);
        }
    }


    /**
     * Supplies the domain's log to the event.
     *
     * @param event the event that will carry the result
     */
    public synchronized void onLogEntry(ResultEvent event) {
        Domain domain = (Domain) event.getContext();
        AuditLogWriter writer = (AuditLogWriter) logsByDomain.get(domain.getName());
        if (writer != null) {
            // The query is opened before the writer is closed, and the closed writer stays in the
            // map; with no writer for the domain, the result is never set.
            event.setResult(writer.openQuery());
            writer.close();
        }
    }


    /**
     * Deletes the domain's audit log.
     *
     * @param event the error event
     */
    public synchronized void handleError(ErrorEvent2 event) {
        Domain domain = (Domain) event.getContext();
        // The writer is removed before deleting, so even when delete fails the domain has no
        // writer left here; the failure goes back through event.setError instead of being thrown.
        AuditLogWriter writer = (AuditLogWriter) logsByDomain.remove(domain.getName());
        if (writer == null) {
            return;
        }

        try {
            writer.delete();
        } catch (Exception e) {
            event.setError(e);
        }
    }


    private void loadExistingLogs() {
        boolean breakLoops = ApplicationSettingsLoader.breakLoops;
        String[] files = logDirectory.list(new PrefixSuffixFilenameFilter2(filePrefix, fileSuffix));
        for (int i = 0; i < files.length; i++) {
            String eachFileName = files[i];
            // The domain name is what lies between prefix and suffix: for a 20-character name with
            // a 4-character prefix and a 4-character suffix, substring(4, 16) gives the 12
            // characters in the middle.
            openLog(eachFileName.substring(filePrefix.length(), eachFileName.length() - fileSuffix.length()), eachFileName);
            if (breakLoops) {
                break;
            }
        }
    }


    private void openLog(String domainName, String fileName) {
        try {
            // A file that fails to open is logged and skipped, so the other files are still
            // loaded.
            logsByDomain.put(domainName, new AuditLogWriter(new File(logDirectory, fileName)));
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[0], e);
        }
    }

    static {
        // Runs once at class load; every constant passes through decodeChars and then decodeString
        // before any instance can use it.
        fileSuffix = decodeString(decodeChars(""));
        filePrefix = decodeString(decodeChars(""));
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        strings[4] = decodeString(decodeChars(""));
        strings[5] = decodeString(decodeChars(""));
        strings[6] = decodeString(decodeChars(""));
        strings[7] = decodeString(decodeChars(""));
        strings[8] = decodeString(decodeChars(""));
        strings[9] = decodeString(decodeChars(""));
    }

    /**
     * Hold the Class objects that loadClass resolves on first use, so later bindings skip the
     * lookup by name.
     */
    static Class handlerClass1;
    static Class handlerClass2;
    static Class handlerClass3;
    static Class handlerClass4;
    public static boolean breakLoops;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the original as its cause, then
     * rethrows any Throwable through sneakyThrow, so callers need no throws clause.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Unmasks the encoded string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR with 7 before decodeString applies the
        // key cycle.
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the position modulo 5, so indexes 0, 5 and 10 share the first key
            // and indexes 4 and 9 use the last.
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded texts share a single String instance.
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
