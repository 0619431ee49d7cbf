/*
 * Runs one passive listening endpoint for a domain, with optional port range bounds. The
 * constructor validates host, port and label from an ExtendedReplyInfo, builds the handshake
 * settings on a private event context, and registers for domain start and stop events. On start, a
 * ConnectorTask with those bounds runs on a daemon thread and a ServiceStartEvent reports the
 * outcome. On stop, the task is cancelled, a ServerShutdown is dispatched on the private context
 * and a ServiceStopEvent is fired. The task field, guarded by the synchronized handlers, makes
 * repeated start or stop events return early.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ConnectorTask;
import com.elrorio.inet.ServerShutdown;
import com.elrorio.inet.ConnectionHandshake;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStartedListener;
import com.elrorio.inet.mft.common.DomainStopListener;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.MultiThreadedPerformer;

import java.util.logging.Level;

public class RangedPassiveTransportService extends AbstractAuthenticationModule implements DomainStartedListener, DomainStopListener {

    /**
     * Private context shared by the settings and the connector task, and the only target of the
     * shutdown event.
     */
    private final EventContext eventContext;
    private final String host;
    private final int port;
    private final String label;
    private final ConnectionHandshake settings;
    /**
     * Taken from getCode and getStatus; either may be null, since the constructor does not check
     * them before they reach PassiveSocketConnector.
     */
    private final Integer portRangeMin;
    private final Integer portRangeMax;
    /**
     * Non-null only while listening; changed only inside the synchronized start and stop handlers.
     */
    private ConnectionTask task;
    // event classes are resolved lazily by name and cached
    static Class startedEventClass;
    static Class stoppedEventClass;
    /**
     * Public static counter flag; a non-zero value at construction increments Event.counter.
     */
    public static int flag = 0;
    private static final String[] strings = {decryptString(xorSeed("")),
            decryptString(xorSeed("")),
            decryptString(xorSeed("")), decryptString(xorSeed("")),
            decryptString(xorSeed("")),
            decryptString(xorSeed("")),
            decryptString(xorSeed(""))};

    public RangedPassiveTransportService(Domain domain, ExtendedReplyInfo extendedInfo) {
        super(domain);
        int flagSnapshot = flag;
        this.eventContext = new CommonEventContext();
        this.host = extendedInfo.getName();
        Assert.notNull(host);
        this.port = extendedInfo.getId();
        // Port must lie in 1 to 65535; for example 0 fails with the message from string entry 2.
        Assert.inRangeInclusive(port, 1L, 65535L, strings[2]);
        this.label = extendedInfo.getDescription();
        // Unlike the other fields, the label is checked here, and a null label fails construction.
        Assert.notNull(label);
        this.settings = extendedInfo.createReply(eventContext);
        // Settings are created against this service's own event context and must be non-null.
        Assert.notNull(settings);
        this.portRangeMin = extendedInfo.getCode();
        this.portRangeMax = extendedInfo.getStatus();
        logger.log(Level.INFO, strings[1] + this.domain);

        // Registration happens inside the constructor, so domain start and stop events reach the
        // instance from then on.
        this.bindEvents();
        if (flagSnapshot != 0) {
            Event.counter++;
        }
    }

    public void writeSettings(ExtendedTransportCallback callback) {
        callback.notifyName(host);
        callback.notifyCode(port);
        callback.notifyMessage(label);
        callback.notifyEvent(settings);
    }

    public synchronized void handle(DomainStartedEvent event) {
        if (task != null) {
            return;
        }
        try {
            // The port range bounds go to the connector unchanged, null included.
            PassiveSocketConnector connector = new PassiveSocketConnector(host, port, portRangeMin, portRangeMax);
            task = new ConnectorTask(connector, eventContext, new MultiThreadedPerformer(true));
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            thread.start();
            // Success reports the connector's actual address; the catch handles any Throwable and
            // reports the configured host with false.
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
            // The address is read before cancel so the stop event can report it.
            String address = task.getConnector().getAddress();
            task.cancel();
            task = null;
            // Shutdown goes to the private context only after the task is cancelled and cleared;
            // any failure is only logged, with message entry 6.
            new ServerShutdown(eventContext).dispatch();
            new ServiceStopEvent(domain, toString(), address, port).fire();
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[6], e);
        }
    }

    public String toString() {
        // Prefix entry 3, host and port are joined with no separator, so host "h" and port 990
        // give the prefix followed by "h990".
        return strings[3] + host + "" + port;
    }

    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(startedEventClass == null ? (startedEventClass = RangedPassiveTransportService.loadClass(strings[4])) : startedEventClass, this);
        domain.bind(stoppedEventClass == null ? (stoppedEventClass = RangedPassiveTransportService.loadClass(strings[5])) : stoppedEventClass, this);
    }

    protected synchronized void unbindEvents() {
        // Unbinding runs in the reverse order of bindEvents: this class's events first, then the
        // superclass; the flag is not touched here.
        domain.unbind(startedEventClass == null ? (startedEventClass = RangedPassiveTransportService.loadClass(strings[4])) : startedEventClass, this);
        domain.unbind(stoppedEventClass == null ? (stoppedEventClass = RangedPassiveTransportService.loadClass(strings[5])) : stoppedEventClass, this);
        super.unbindEvents();
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException classNotFoundException) {
            // Rethrown as an Error so the bind and unbind expressions need no try block.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    private static char[] xorSeed(String decoyKey) {
        char[] seed;
        if ((seed = decoyKey.toCharArray()).length == 1) {
            // A one-character string has its character XORed with 126; other lengths are
            // unchanged.
            seed[0] ^= 126;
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
            // The key cycles 84, 97, 70, 91, 126, so index 9 gives 9 % 5 = 4 and XOR 126; the
            // array is changed in place and the result interned.
            target[position] = (char)(target[position] ^ switch (index % 5) {
                case 0 -> 84;
                case 1 -> 97;
                case 2 -> 70;
                case 3 -> 91;
                default -> 126;
            });
            ++index;
        }
        return new String(chars).intern();
    }
}
