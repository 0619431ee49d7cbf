/*
 * Keeps running counters for one domain by listening to its session, login, file transfer and
 * lifecycle events and updating a single Statistics object. The constructor creates that object,
 * logs a line and binds the handler to eleven event classes through bindEvents, while unbindEvents
 * detaches from the same classes. Every event handler acts on the shared statistics field, and
 * handle(StatisticsEvent) hands out a new Statistics built from it. A DomainStartedEvent replaces
 * the object with a fresh one, so counts start over on each domain start, and a DomainStoppedEvent
 * calls stop on the current one.
 */
package com.elrorio.inet.mft.audit;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStartedListener;
import com.elrorio.inet.mft.common.DomainStopListener;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.mft.common.StatisticsEventHandler;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent$Handler;
import com.elrorio.util.event.Event;

import java.util.logging.Level;

public final class AuditStatisticsHandler extends AbstractAuthenticationModule implements StatisticsEventHandler, DomainStartedListener, DomainStopListener, UserConnectEvent.Handler, UserDisconnectEvent.Handler, UserLoginEvent.Handler, UserLogoutEvent$Handler, FileUploadEvent.Handler, FileDownloadEvent.Handler, FileDeleteEvent.Handler, EmailFileRetrievedEvent.Handler {

    /**
     * Replaced rather than reset on DomainStartedEvent; each handler reads the field at call time,
     * so updates always go to whichever object is current.
     */
    private Statistics statistics;

    /**
     * Same as calling the constructor, which also binds events, so each call registers one more
     * listener with the domain.
     */
    public static AuditStatisticsHandler create(Domain domain) {
        return new AuditStatisticsHandler(domain);
    }

    public AuditStatisticsHandler(Domain domain) {
        super(domain);
        statistics = new Statistics();
        // The start date stays cleared on this first object only until a DomainStartedEvent swaps
        // in a new Statistics.
        statistics.setStartDate(null);
        logger.log(Level.INFO, new StringBuffer().append(encryptedStrings[0]).append(this.domain).toString());
        // Bound last, after statistics is assigned, so an event delivered as soon as binding
        // completes finds a non-null field.
        bindEvents();
    }

    public void handle(StatisticsEvent e) {
        // The requester receives a separate Statistics object built from the current one, not the
        // field itself.
        e.setStatistics(new Statistics(statistics));
    }

    public void handle(DomainStartedEvent e) {
        statistics = new Statistics();
    }

    public void handle(DomainStoppedEvent e) {
        statistics.stop();
    }

    public void handle(UserConnectEvent e) {
        statistics.sessionStarted();
    }

    public void handle(UserDisconnectEvent e) {
        statistics.sessionClosed();
    }

    public void handle(UserLoginEvent e) {
        // Only successful logins are counted; failed attempts leave the statistics untouched.
        if (e.isSuccess()) {
            statistics.userLogin(e.getUsername());
        }
    }

    public void handle(UserLogoutEvent e) {
        // Unlike login, every logout is passed on, with no success check.
        statistics.userLogout(e.getUsername());
    }

    public void handle(FileUploadEvent e) {
        // Only successful uploads are counted, adding the byte count the event reports.
        if (e.isSuccess()) {
            statistics.fileUploaded(e.getBytes());
        }
    }

    public void handle(FileDownloadEvent e) {
        // Failed downloads are ignored; successful ones add their byte count.
        if (e.isSuccess()) {
            statistics.fileDownloaded(e.getBytes());
        }
    }

    public void handle(FileDeleteEvent e) {
        // Deletions carry no size, so only the count rises, and only on success.
        if (e.isSuccess()) {
            statistics.fileDeleted();
        }
    }

    public void handle(EmailFileRetrievedEvent e) {
        // Email retrievals feed the same download counter as FileDownloadEvent, adding their byte
        // count on success.
        if (e.isSuccess()) {
            statistics.fileDownloaded(e.getBytes());
        }
    }

    public String toString() {
        // Returns a fixed entry of encryptedStrings, identical for every instance.
        return encryptedStrings[12];
    }

    /**
     * Lets the superclass bind first, then binds this handler to eleven event classes; each Class
     * is resolved by name through loadClass on first use and cached in a static field, so later
     * calls skip the lookup.
     */
    protected synchronized void bindEvents() {
        boolean toggle = bindToggle;
        super.bindEvents();
        domain.bind(eventClass1 == null ? (eventClass1 = loadClass(encryptedStrings[9])) : eventClass1, this);
        domain.bind(eventClass2 == null ? (eventClass2 = loadClass(encryptedStrings[7])) : eventClass2, this);
        domain.bind(eventClass3 == null ? (eventClass3 = loadClass(encryptedStrings[3])) : eventClass3, this);
        domain.bind(eventClass4 == null ? (eventClass4 = loadClass(encryptedStrings[2])) : eventClass4, this);
        domain.bind(eventClass5 == null ? (eventClass5 = loadClass(encryptedStrings[5])) : eventClass5, this);
        domain.bind(eventClass6 == null ? (eventClass6 = loadClass(encryptedStrings[10])) : eventClass6, this);
        domain.bind(eventClass7 == null ? (eventClass7 = loadClass(encryptedStrings[6])) : eventClass7, this);
        domain.bind(eventClass8 == null ? (eventClass8 = loadClass(encryptedStrings[8])) : eventClass8, this);
        domain.bind(eventClass9 == null ? (eventClass9 = loadClass(encryptedStrings[11])) : eventClass9, this);
        domain.bind(eventClass10 == null ? (eventClass10 = loadClass(encryptedStrings[1])) : eventClass10, this);
        domain.bind(eventClass11 == null ? (eventClass11 = loadClass(encryptedStrings[4])) : eventClass11, this);
        if (Event.handledCount != 0) {
            bindToggle = !toggle;
        }
    }

    /**
     * Unbinds from the same eleven classes in the same order, then lets the superclass unbind
     * last, the reverse of bindEvents where the superclass runs first.
     */
    protected synchronized void unbindEvents() {
        boolean toggle = bindToggle;
        domain.unbind(eventClass1 == null ? (eventClass1 = loadClass(encryptedStrings[9])) : eventClass1, this);
        domain.unbind(eventClass2 == null ? (eventClass2 = loadClass(encryptedStrings[7])) : eventClass2, this);
        domain.unbind(eventClass3 == null ? (eventClass3 = loadClass(encryptedStrings[3])) : eventClass3, this);
        domain.unbind(eventClass4 == null ? (eventClass4 = loadClass(encryptedStrings[2])) : eventClass4, this);
        domain.unbind(eventClass5 == null ? (eventClass5 = loadClass(encryptedStrings[5])) : eventClass5, this);
        domain.unbind(eventClass6 == null ? (eventClass6 = loadClass(encryptedStrings[10])) : eventClass6, this);
        domain.unbind(eventClass7 == null ? (eventClass7 = loadClass(encryptedStrings[6])) : eventClass7, this);
        domain.unbind(eventClass8 == null ? (eventClass8 = loadClass(encryptedStrings[8])) : eventClass8, this);
        domain.unbind(eventClass9 == null ? (eventClass9 = loadClass(encryptedStrings[11])) : eventClass9, this);
        domain.unbind(eventClass10 == null ? (eventClass10 = loadClass(encryptedStrings[1])) : eventClass10, this);
        domain.unbind(eventClass11 == null ? (eventClass11 = loadClass(encryptedStrings[4])) : eventClass11, this);
        super.unbindEvents();
        if (toggle) {
            Event.handledCount++;
        }
    }

    /**
     * Shared by all instances and null until first resolved by bindEvents or unbindEvents.
     */
    static Class eventClass1;
    static Class eventClass2;
    static Class eventClass3;
    static Class eventClass4;
    static Class eventClass5;
    static Class eventClass6;
    static Class eventClass7;
    static Class eventClass8;
    static Class eventClass9;
    static Class eventClass10;
    static Class eventClass11;
    public static boolean bindToggle;
    /**
     * Built once at class load; index 0 goes into the constructor's log line, 12 is returned by
     * toString, and 1 to 11 are the names passed to loadClass.
     */
    private static final String[] encryptedStrings = new String[]{decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars(""))};

    /**
     * A missing class becomes a NoClassDefFoundError carrying the original exception as its cause;
     * the outer catch sends every throwable through rethrow, so the method declares no checked
     * exception.
     */
    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // strings shorter than two chars get an extra XOR on their first char
    private static char[] xorChars(String value) {
        // An empty string yields an empty array with nothing changed.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    // XORs each char with a key cycling over five values
    private static String decrypt(char[] chars) {
        for (int length = chars.length, i = 0; length > i; i++) {
            // Position i uses key i mod 5, so index 7 takes the key for 2, which is 54.
            chars[i] ^= (char) (i % 5 == 0 ? 21 : (i % 5 == 1 ? 48 : (i % 5 == 2 ? 54 : (i % 5 == 3 ? 74 : 83))));
        }
        // Interning returns the canonical String instance for equal contents.
        return new String(chars).intern();
    }

    /**
     * The unchecked cast to an inferred type parameter lets the compiler treat the throw as
     * unchecked; the return type only allows callers to write throw rethrow(t), and the method
     * never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
