/*
 * Runs one passive listening endpoint for a domain. The constructor takes host, port, label and
 * connection settings from a ReplyInfo, builds the settings against a private event context, and
 * registers for domain start and stop events. On start, a ConnectorTask runs on a daemon thread
 * and a ServiceStartEvent reports success or failure. On stop, the task is cancelled, a
 * ServerShutdown goes to the private context and a ServiceStopEvent is fired. The task field, read
 * and written only inside the synchronized handlers, makes repeated start or stop events return
 * early.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ConnectorTask;
import com.elrorio.inet.ServerShutdown;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStartedListener;
import com.elrorio.inet.mft.common.DomainStopListener;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.ssl.AbstractCommandHandler;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.MultiThreadedPerformer;

import java.util.logging.Level;

public class PassiveTransportService extends AbstractAuthenticationModule implements DomainStartedListener, DomainStopListener {

    /**
     * Private to this service: the settings and the connector task use it, and the shutdown event
     * is dispatched only on it.
     */
    private final EventContext eventContext;
    private final String host;
    private final int port;
    private final String label;
    private final AbstractCommandHandler connectionSettings;
    /**
     * Non-null while listening; set by the start handler and cleared by the stop handler, both
     * under this object's lock.
     */
    private ConnectionTask task;
    // event classes are resolved lazily by name and cached
    static Class startedEventClass;
    static Class stoppedEventClass;
    /**
     * Public static flag; when true at construction Event.counter is incremented, and unbindEvents
     * may invert it.
     */
    public static boolean eventFlag = (false);
    private static final String[] strings = {decryptString(xorSeed("")),
            decryptString(xorSeed("")),
            decryptString(xorSeed("")),
            decryptString(xorSeed("")),
            decryptString(xorSeed("")),
            decryptString(xorSeed("")), decryptString(xorSeed(""))};

    public PassiveTransportService(Domain domain, ReplyInfo replyInfo) {
        super(domain);
        // Taken before any other work, so a change made during construction does not affect the
        // check at the end.
        boolean flagSnapshot = eventFlag;
        this.eventContext = new CommonEventContext();
        this.host = replyInfo.getName();
        Assert.notNull(host);
        this.port = replyInfo.getId();
        // Port must lie in 1 to 65535; 0 or 70000 fails with the message from string entry 6.
        Assert.inRangeInclusive(port, 1L, 65535L, strings[6]);
        this.label = replyInfo.getDescription();
        // Settings are created against this service's own event context and must be non-null.
        this.connectionSettings = replyInfo.createReply(eventContext);

        Assert.notNull(connectionSettings);

        logger.log(Level.INFO, strings[5] + this.domain);
        // Registration happens inside the constructor, so the instance receives domain start and
        // stop events from then on.
        bindEvents();
        if (flagSnapshot) {
            Event.counter++;
        }
    }

    public void writeSettings(TransportCallback callback) {
        callback.notifyName(host);
        callback.notifyCode(port);
        callback.notifyMessage(label);
        callback.notifyEvent(connectionSettings);
    }

    public synchronized void handle(DomainStartedEvent event) {
        if (task != null) {
            return;
        }

        try {
            // Both range bounds are passed as null.
            PassiveSocketConnector connector = new PassiveSocketConnector(host, port, null, null);
            task = new ConnectorTask(connector, eventContext, new MultiThreadedPerformer(true));
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            thread.start();

            // Success reports the connector's actual address; the catch reports the configured
            // host with false, and it catches any Throwable, Errors included.
            new ServiceStartEvent(domain, toString(), task.getConnector().getAddress(), port, true).fire();
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[0], e);
            new ServiceStartEvent(domain, toString(), host, port, false).fire();
        }
    } 

    public synchronized void handle(DomainStoppedEvent event) {
        if (task == null) {
            return;
        }

        try {
            // The address is read before cancel, so the stop event can still report it.
            String address = task.getConnector().getAddress();
            task.cancel();
            task = null;
            // The shutdown is dispatched on the private context only after the task is cancelled
            // and cleared; any failure here is only logged.
            new ServerShutdown(eventContext).dispatch();
            new ServiceStopEvent(domain, toString(), address, port).fire();
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[4], e);
        }
    }

    public String toString() {
        // Prefix entry 3, host and port are joined with nothing between them, so host "h" and port
        // 21 give the prefix followed by "h21".
        return strings[3] + host + "" + port;
    }

    protected synchronized void bindEvents() {
        super.bindEvents();

        domain.bind(startedEventClass == null ? (startedEventClass = loadClass(strings[1])) : startedEventClass, this);
        domain.bind(stoppedEventClass == null ? (stoppedEventClass = loadClass(strings[2])) : stoppedEventClass, this);
    }

    protected synchronized void unbindEvents() {
        // Unbinding runs in the reverse order of bindEvents: this class's two events first, then
        // the superclass.
        boolean flagSnapshot = eventFlag;
        domain.unbind(startedEventClass == null ? (startedEventClass = loadClass(strings[1])) : startedEventClass, this);
        domain.unbind(stoppedEventClass == null ? (stoppedEventClass = loadClass(strings[2])) : stoppedEventClass, this);
        super.unbindEvents();
        if (Event.counter != 0) {
            // Only when Event.counter is non-zero is the flag set to the opposite of its value on
            // entry.
            eventFlag = !flagSnapshot;
        }
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    private static char[] xorSeed(String decoyKey) {
        char[] seed = decoyKey.toCharArray();
        if (seed.length == 1) {
            // A one-character string has its character XORed with 118; other lengths are
            // unchanged.
            seed[0] ^= 118;
        }
        return seed;
    }

    // decodes an entry of the string table
    private static String decryptString(char[] encString) {
        char[] chars = encString;
        int length = encString.length;
        int index = 0;
        while (index < length) {
            char[] target = chars;
            int position = index;
            // The key cycles 79, 72, 26, 119, 118, so index 4 gives XOR 118; the array is changed
            // in place and the result interned.
            target[position] = (char)(target[position] ^ switch (index % 5) {
                case 0 -> 79;
                case 1 -> 72;
                case 2 -> 26;
                case 3 -> 119;
                default -> 118;
            });
            ++index;
        }
        return new String(chars).intern();
    }
}
