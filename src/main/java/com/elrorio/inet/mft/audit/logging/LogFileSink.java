/*
 * Writes transfer records to a dated log file in one directory and answers read requests from the
 * files in that directory. The constructor takes a format and a rotation policy from the
 * LogProvider, opens the current file for appending, and binds this object to three event classes
 * on the domain. Each rotation check asks the policy whether the current file has expired; if it
 * has, the stream is closed, the file the policy now names is opened, and a LogRotatedEvent is
 * fired. Writes, rotation and reads share logFile and logStream, and the methods that touch them
 * are synchronized.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainEventHandler;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

@SuppressWarnings({"unchecked"})
public final class LogFileSink extends AbstractEventLogger implements DomainEventHandler,
        RecordEventHandler, LogFailureEventHandler {
    // The LogFormat that writes headers and records, and whose CRLF bytes separate lines when the
    // tail is read.
    private final LogFormat entryWriter;
    // Names the file to write now (getFile) and judges whether the current file has expired
    // (accepts).
    private final LogFile rotationPolicy;
    // Current log file. It is replaced on each rotation, and the reads and the directory lookups
    // start from it.
    private File logFile;
    private OutputStream logStream;

    // Decoded at class load by the helpers at the end of the class. Index 0 is used as a charset
    // name, and indexes 4, 5 and 6 are passed to Class.forName for event binding; the other
    // indexes are log texts.
    private static final String[] messages = {
            //  0
            decodeChars(encodeChars("")),

            //  1
            decodeChars(encodeChars("")),

            //  2
            decodeChars(encodeChars("")),

            //  3
            decodeChars(encodeChars("")),

            //  4
            decodeChars(encodeChars("")),

            //  5
            decodeChars(encodeChars("")),

            //  6
            decodeChars(encodeChars("")),

            //  7
            decodeChars(encodeChars("")),

            //  8
            decodeChars(encodeChars("")),

            //  9
            decodeChars(encodeChars(""))
    };

    public LogFileSink(Domain domain, LogProvider config) throws IOException {
        super(domain, config.isReady());
        boolean trace = DatedLogFile.traceEnabled;
        this.entryWriter = config.getParser();
        Assert.notNull(entryWriter);
        this.rotationPolicy = config.getLogFile();
        Assert.notNull(rotationPolicy);
        // The file must be resolved before ensureDirectory and openStream, because both work on
        // it.
        this.logFile = rotationPolicy.getFile();
        ensureDirectory();
        openStream();
        logger.log(Level.INFO, messages[3] + this.domain);
        // Binding comes last, so that no event reaches a half-built sink without an open stream.
        bindEvents();
        if (trace) {
            Event.handledCount++;
        }
    }

    // Follows the current file, so the answer reflects the directory after any rotation.
    public String getLogDirectory() {
        return this.logFile.getParentFile().getAbsolutePath();
    }

    public void notifyListener(LogListener listener) {
        listener.onParserChanged(entryWriter);
        listener.onFileChanged(rotationPolicy);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //	DomainEventHandler
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void handle(DomainDestroyedEvent event) {
        // The identity check ignores destroy events for other domains that this handler may also
        // be bound to.
        if (domain == event.getDomain()) destroy();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //	RecordEventHandler
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public synchronized void onRecord(ResultEvent2 event) {
        try {
            // Rotation is checked before the read, so the tail comes from the file that is current
            // now.
            if (rotationPolicy.accepts(logFile)) rotate();
            // Passes the event's sequence and the format's CRLF bytes to FileTools.getTail, then
            // decodes the bytes with the charset named by messages[0].
            event.setValue(new String(FileTools.getTail(logFile.getAbsolutePath(), event.getSequence(), LogFormat.CRLF_BYTES), messages[0]));
        } catch (Exception e) {
            // Any failure is only logged, and the event keeps whatever value it had before.
            logger.log(Level.WARNING, messages[1], e);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //	LogFailureEventHandler
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public synchronized void onLogFailure(DateRangeEvent event) {
        // Collects the directory's log files that overlap the requested range, then answers the
        // event with a sequence reader over them.
        File[] logFiles = findLogFiles(event.getStart(), event.getEnd());
        event.setResult(new LogFileSequence(new AuditRecordFormatter(), logFiles));
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //	AbstractEventLogger
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void destroy() {
        // The superclass is called first, and then the stream is closed.
        super.destroy();
        IOTools.close(logStream);
    }

    public String toString() {
        return messages[8] + logFile.getParent() + messages[9];
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //	AbstractEventLogger
    ////////////////////////////////////////////////////////////////////////////////////////////////

    protected synchronized void bindEvents() {
        super.bindEvents();
        // Each event class is loaded by name once, cached in a static field, and reused for both
        // bind and unbind.
        domain.bind(primaryEventClass == null ? (primaryEventClass = loadClass14(messages[6])) : primaryEventClass, this);
        domain.bind(secondaryEventClass == null ? (secondaryEventClass = loadClass14(messages[4])) : secondaryEventClass, this);
        EventContext in = domain.getEnclosedContext();
        // The enclosed context is optional; when the domain has none, only the two domain bindings
        // are made.
        if (in != null)
            in.bind(enclosedEventClass == null ? (enclosedEventClass = loadClass14(messages[5])) : enclosedEventClass, this);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //	AbstractEventLogger
    ////////////////////////////////////////////////////////////////////////////////////////////////

    protected synchronized void unbindEvents() {
        // The bindings are undone in the same order as in bindEvents, with the superclass
        // unbinding last, which mirrors bindEvents calling it first.
        domain.unbind(primaryEventClass == null ? (primaryEventClass = loadClass14(messages[6])) : primaryEventClass, this);
        domain.unbind(secondaryEventClass == null ? (secondaryEventClass = loadClass14(messages[4])) : secondaryEventClass, this);
        EventContext in = domain.getEnclosedContext();
        if (in != null)
            in.unbind(enclosedEventClass == null ? (enclosedEventClass = loadClass14(messages[5])) : enclosedEventClass, this);
        super.unbindEvents();
        if (Event.handledCount != 0) DatedLogFile.traceEnabled = !DatedLogFile.traceEnabled;
    }

    protected synchronized void addEntry(TransferRecord record) {
        try {
            // The record is written and flushed before the update event fires, so listeners that
            // read the file see it.
            entryWriter.writeRecord(record, logStream);
            logStream.flush();
            new LogUpdatedEvent(domain, record).fire();
            // Rotation is checked after the write, so the record lands in the file that was
            // current when it arrived.
            if (rotationPolicy.accepts(logFile)) rotate();
        } catch (IOException e) {
            // On a write failure the stream is closed and the error is logged, not rethrown.
            IOTools.close(logStream);
            logger.log(Level.WARNING, messages[7], e);
        }
    }

    private void ensureDirectory() {
        File directories = logFile.getParentFile();
        // mkdirs is called only when the directory is missing. Its failure raises an assertion
        // with messages[2].
        if (!directories.exists()) Assert.isTrue(directories.mkdirs(), messages[2]);
    }

    private void openStream() throws IOException {
        // Opens the file in append mode, so reopening an existing file keeps its earlier records.
        this.logStream = new BufferedOutputStream(new FileOutputStream(logFile, true));
        // The header is written only into an empty file, such as a new file or one just moved
        // aside by rotate.
        if (logFile.length() == 0) {
            this.entryWriter.writeHeader(this.logStream);
            this.logStream.flush();
        }
    }

    private synchronized void rotate() throws IOException {
        IOTools.close(logStream);
        String oldName = logFile.getAbsolutePath();
        logFile = rotationPolicy.getFile();
        if (logFile.exists()) {
            // createTempFile creates a file with a unique name; it is deleted at once, so that the
            // name is free as a rename target.
            File toFile = File.createTempFile("", logFile.getName(), logFile.getParentFile());
            toFile.delete();
            // If the existing file cannot be renamed aside, it is deleted, so openStream starts on
            // an empty file with a fresh header.
            if (!logFile.renameTo(toFile)) logFile.delete();
        }
        openStream();
        // Listeners receive both the old and the new absolute paths.
        new LogRotatedEvent(domain, oldName, this.logFile.getAbsolutePath()).fire();
    }

    private File[] findLogFiles(Date start, Date end) {
        boolean trace = DatedLogFile.traceEnabled;
        // Names are taken from the current file's directory through LogFileFilter, and each is
        // resolved against that same directory.
        String[] list = logFile.getParentFile().list(new LogFileFilter(null));
        List files = new ArrayList();
        for (int i = 0; i < list.length; i++) {
            try {
                File logFile = new File(this.logFile.getParent(), list[i]);
                // A file whose LogFileInfo cannot be built throws here and is skipped, so
                // unreadable files drop out of the result.
                files.add(new LogFileInfo(logFile, entryWriter));
            } catch (Throwable throwable) {
                // ignored
            }
            if (trace) break;
        }
        // filterOlderThan runs on the range start and keeps files ending at or after it;
        // filterNewerThan runs on the range end and keeps files starting at or before it. The
        // result is the files that overlap the range.
        files = filterNewerThan(end, filterOlderThan(start, files));
        return toFiles(files);
    }

    private List filterNewerThan(Date start, List files) {
        boolean trace = DatedLogFile.traceEnabled;
        // A null bound means the range is open on that side, and the list is returned unchanged.
        if (start == null) return files;
        List results = new ArrayList();
        for (int i = 0, len = files.size(); i < len; i++) {
            LogFileInfo file = (LogFileInfo) files.get(i);
            if (file.startsAtOrBefore(start)) results.add(file);
            if (trace) break;
        }
        return results;
    }

    // A null bound returns the list as it is.
    private List filterOlderThan(Date end, List files) {
        boolean trace = DatedLogFile.traceEnabled;
        if (end == null) return files;
        List results = new ArrayList();
        for (int i = 0, len = files.size(); i < len; i++) {
            LogFileInfo file = (LogFileInfo) files.get(i);
            if (file.endsAtOrAfter(end)) results.add(file);
            if (trace) break;
        }
        return results;
    }

    private File[] toFiles(List list) {
        boolean trace = DatedLogFile.traceEnabled;
        File[] results = new File[list.size()];
        for (int i = 0, len = results.length; i < len; i++) {
            results[i] = ((LogFileInfo) list.get(i)).getFile();
            if (trace) break;
        }
        return results;
    }

    static Class primaryEventClass;
    static Class secondaryEventClass;
    static Class enclosedEventClass;

    // Converts a ClassNotFoundException into NoClassDefFoundError, with the original exception
    // kept as its cause, so callers need not catch a checked exception.
    static Class loadClass14(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Only a one-char string gets this extra XOR before decodeChars runs.
    private static char[] encodeChars(String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) result[0] ^= 0x27;
        return result;
    }

    // Each char is XORed with one of five keys, chosen by its position modulo five. The result is
    // interned.
    private static String decodeChars(char[] array) {
        for (int i = 0, n = array.length; i < n; i++) {
            int keys = 'G';
            switch (i % 5) {
                case 0:
                    keys = 82;
                    break;
                case 1:
                    keys = 57;
                    break;
                case 2:
                    keys = 17;
                    break;
                case 3:
                    keys = 69;
                    break;
                default:
                    keys = 39;
            }
            array[i] ^= (char) keys;
        }
        return new String(array).intern();
    }
}
