/*
 * Keeps DirectoryMonitors in a map keyed by name, starts them when the domain starts or when one
 * is added to a running domain, and stops them when the domain stops. Update and delete requests
 * replace or remove a monitor by name, then fire an updated or deleted event. MonitorsEvent and
 * MonitorsSettable callers receive array snapshots of the current monitors. The map is changed
 * only in the constructor and in synchronized methods.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStartedListener;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStopListener;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.util.DestroyableTools;
import com.elrorio.util.event.Event;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class DirectoryMonitorService extends AbstractAuthenticationModule
        implements DirectoryMonitorUpdateHandler, DirectoryMonitorDeleteHandler,
        MonitorsEventHandler, DomainStartedListener, DomainStopListener {

    /**
     * Name to monitor. A put with an existing name replaces the entry without stopping the
     * previous monitor.
     */
    private final Map monitors = new HashMap();
    /**
     * Event classes cached after their first lookup by name. These are separate from
     * DirectoryMonitor's own cached fields.
     */
    static Class writePermissionRequestClass;
    static Class furtherWritePermissionRequestClass;
    static Class fileRenameEventClass;
    static Class fileDeleteEventClass;
    static Class dataWrittenEventClass;

    /**
     * Registers each monitor from the provider, starting it at once if the domain is already
     * running. It then logs using a prefix from the strings table and binds this service's
     * handlers.
     */
    public DirectoryMonitorService(Domain domain, MonitorsProvider monitorsProvider) {
        super(domain);
        DirectoryMonitor[] monitorsArray = monitorsProvider.getMonitors();
        for (int i = 0, len = monitorsArray.length; i < len; i++) {
            addMonitor(monitorsArray[i]);
            if(AbstractDirectoryMonitorEvent.loopBreakEnabled) break;
        }
        logger.log(
                Level.INFO,
                new StringBuffer().append(strings[1]).append(this.domain).toString());

        bindEvents();
    }

    /**
     * Hands the caller a fresh array, so later changes to the map do not show through it.
     */
    public void attachMonitors(MonitorsSettable mon) {
        mon.setMonitors(getMonitorArray());
    }

    /**
     * The old monitor with the same name is destroyed before the new one is added. This cancels
     * its timer and unbinds its quota handlers, so only one monitor per name stays active. The
     * request is marked handled and the updated event is fired even when no old monitor existed.
     */
    public synchronized void updateMonitor(MonitorEvent event) {
        DirectoryMonitor monitor = event.getMonitor();
        DirectoryMonitor oldMonitor = (DirectoryMonitor) monitors.remove(monitor.getName());
        if (oldMonitor != null) {
            oldMonitor.destroy();
        }
        addMonitor(monitor);
        new DirectoryMonitorUpdatedEvent(domain, monitor).fire();
        event.setHandled();
    }

    /**
     * Fires the deleted event only if a monitor with that name existed, but always marks the
     * request handled, so an unknown name is not an error.
     */
    public synchronized void deleteMonitor(ResourceNameEvent event) {
        DirectoryMonitor monitor = (DirectoryMonitor) monitors.remove(event.getResourceName());
        if (monitor != null) {
            monitor.destroy();
            new DirectoryMonitorDeletedEvent(domain, monitor).fire();
        }
        event.setHandled();
    }

    public void handleMonitors(MonitorsEvent event) {
        event.setMonitors(getMonitorArray());
    }

    /**
     * Iterates over a snapshot. startMonitor stops each monitor first, so one that addMonitor has
     * already started is not scheduled twice.
     */
    public synchronized void handle(DomainStartedEvent event) {
        DirectoryMonitor[] monitorsArray = getMonitorArray();
        for (int i = 0, len = monitorsArray.length; i < len; i++) {
            DirectoryMonitor monitor = monitorsArray[i];
            startMonitor(monitor);
            if(AbstractDirectoryMonitorEvent.loopBreakEnabled) break;
        }
    }

    /**
     * Stops every monitor but keeps them in the map, so the next domain start can start them
     * again.
     */
    public synchronized void handle(DomainStoppedEvent event) {
        DirectoryMonitor[] monitorsArray = getMonitorArray();
        for (int i = 0, len = monitorsArray.length; i < len; i++) {
            monitorsArray[i].stop();
            if(AbstractDirectoryMonitorEvent.loopBreakEnabled) break;
        }
    }

    /**
     * Returns the first entry of the strings table.
     */
    public String toString() {
        return strings[0];
    }

    /**
     * After the base class is destroyed, each monitor is destroyed in turn, which stops its timer
     * and unbinds its quota handlers.
     */
    public void destroy() {
        super.destroy();
        DestroyableTools.destroy(monitors.values());
    }

    /**
     * Binds this service for five event classes in addition to those the base class binds. Each
     * class is looked up by name from the strings table once and then cached.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(
                writePermissionRequestClass == null ? (writePermissionRequestClass = loadClass(strings[5])) : writePermissionRequestClass,
                this);
        domain.bind(
                furtherWritePermissionRequestClass == null ? (furtherWritePermissionRequestClass = loadClass(strings[6])) : furtherWritePermissionRequestClass,
                this);

        domain.bind(fileRenameEventClass == null ? (fileRenameEventClass = loadClass(strings[3])) : fileRenameEventClass, this);
        domain.bind(fileDeleteEventClass == null ? (fileDeleteEventClass = loadClass(strings[4])) : fileDeleteEventClass, this);
        domain.bind(dataWrittenEventClass == null ? (dataWrittenEventClass = loadClass(strings[2])) : dataWrittenEventClass,
                this);
    }


    protected synchronized void unbindEvents() {
        boolean setFalse = AbstractDirectoryMonitorEvent.loopBreakEnabled;
        // Unbinds the same five classes that bindEvents bound, before the base class unbinds its
        // own.
        domain.unbind(
                writePermissionRequestClass == null ? (writePermissionRequestClass = loadClass(strings[5])) : writePermissionRequestClass,
                this);
        domain.unbind(
                furtherWritePermissionRequestClass == null ? (furtherWritePermissionRequestClass = loadClass(strings[6])) : furtherWritePermissionRequestClass,
                this);

        domain.unbind(fileRenameEventClass == null ? (fileRenameEventClass = loadClass(strings[3])) : fileRenameEventClass, this);
        domain.unbind(fileDeleteEventClass == null ? (fileDeleteEventClass = loadClass(strings[4])) : fileDeleteEventClass, this);
        domain.unbind(dataWrittenEventClass == null ? (dataWrittenEventClass = loadClass(strings[2])) : dataWrittenEventClass,
                this);
        super.unbindEvents();
        if (Event.handledCount != 0) {
            AbstractDirectoryMonitorEvent.loopBreakEnabled = !setFalse;
            return;
        }

    }

    /**
     * The array is sized from the same values collection it is filled from. Synchronization keeps
     * the copy consistent with changes made by the other synchronized methods.
     */
    private synchronized DirectoryMonitor[] getMonitorArray() {
        Collection values = monitors.values();
        return (DirectoryMonitor[]) values.toArray(
                new DirectoryMonitor[values.size()]);
    }

    private void addMonitor(DirectoryMonitor monitor) {
        monitors.put(monitor.getName(), monitor);
        // Only a Domain can report that it is started. Otherwise the monitor waits for the
        // DomainStartedEvent handler to start it.
        if (domain instanceof Domain && ((Domain) domain).isStarted()) {
            startMonitor(monitor);
        }
    }

    // (re)starts the monitor on this service's domain
    private void startMonitor(DirectoryMonitor monitor) {
        // Cancels any running timer and removes any quota bindings before start creates and binds
        // them again.
        monitor.stop();
        monitor.start(domain);
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError that keeps the original as its cause,
     * and lets any Throwable out through rethrow.
     */
    static Class loadClass(String param1) {
        try {
            try {
                return Class.forName(param1);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable exc) {
            throw rethrow(exc);
        }
    }

    /**
     * An unchecked, erased cast lets a checked Throwable escape undeclared; callers write throw
     * rethrow(...) so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // first step of the string decoding: flips the only char of one-char strings
    private static char[] decodeChars(String decoded) {
        char[] chars = decoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 3);
        }
        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    /**
     * Index 0 is returned by toString, index 1 is the log prefix, and indexes 2 to 6 are the class
     * names passed to loadClass.
     */
    private static final String[] strings = new String[]
            {decode(decodeChars("")),
                    decode(decodeChars("")),
                    decode(decodeChars("")),
                    decode(decodeChars("")),
                    decode(decodeChars("")),
                    decode(decodeChars("")),
                    decode(decodeChars(""))
            };

}
