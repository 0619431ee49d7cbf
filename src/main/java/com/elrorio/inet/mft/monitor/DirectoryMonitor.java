/*
 * Watches one directory. Once started on an event context, it runs a MonitorTask on a daemon
 * timer. When a quota is set, it also measures the directory and registers for rename, delete,
 * connect, DeleteEvent and ServiceInfo events. File events on paths inside the directory resync or
 * grow the quota's usage and may fire a quota-exceeded event. DeleteEvent and ServiceInfo events
 * are marked denied while the quota is exceeded. start must come before the handlers, because it
 * sets the domain and quota state they use; stop cancels the timer and unbinds the handlers.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.vfs.ConnectEvent;
import com.elrorio.inet.vfs.ConnectHandler;
import com.elrorio.inet.vfs.DeleteEvent;
import com.elrorio.inet.vfs.DeleteHandler;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.UploadDenial;
import com.elrorio.inet.vfs.UploadQuotaDenial;
import com.elrorio.inet.vfs.VfsDownloadListener;
import com.elrorio.inet.vfs.ServiceInfo;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.util.Timer;

public class DirectoryMonitor implements
        Destroyable, FileRenameEvent.Handler, FileDeleteEvent.Handler,
        ConnectHandler, DeleteHandler, VfsDownloadListener {

    private String name;
    private String pathname;
    /**
     * Delay before the first timer run and period between runs, in milliseconds, as passed to
     * Timer.schedule; setTimeout requires it to be above zero.
     */
    private long timeout;
    private boolean monitorAdding;
    private boolean monitorChanging;
    private boolean monitorDeleting;
    private boolean monitorRecursively;
    /**
     * Optional. start binds this monitor as a handler only when a quota is set, which is why the
     * handle methods use it without a null check.
     */
    private DirectoryQuota quota;

    /**
     * Non-null only between start and stop; stop cancels it and clears it.
     */
    private Timer timer;
    private EventContext domain;

    /**
     * Event classes resolved by name on first use and cached in static fields, shared by every
     * DirectoryMonitor; bindEvents and unbindEvents both fill them if they are still null.
     */
    static Class fileRenameEventClass;
    static Class fileDeleteEventClass;
    static Class dataWrittenEventClass;
    static Class writePermissionRequestClass;
    static Class furtherWritePermissionRequestClass;


    /**
     * Routes every value through its setter, so the same null and range checks apply as with
     * setter-based configuration.
     */
    public DirectoryMonitor(
            String name,
            String pathname,
            long timeout,
            boolean monitorAdding,
            boolean monitorChanging,
            boolean monitorDeleting,
            boolean monitorRecursively,
            DirectoryQuota quota) {
        setName(name);
        setPathname(pathname);
        setTimeout(timeout);
        setMonitorAdding(monitorAdding);
        setMonitorChanging(monitorChanging);
        setMonitorDeleting(monitorDeleting);
        setMonitorRecursively(monitorRecursively);
        setQuota(quota);
    }

    /**
     * For setter-based configuration; name and pathname stay null until set, and start needs a
     * pathname.
     */
    public DirectoryMonitor() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getPathname() {
        return pathname;
    }

    public void setPathname(String pathname) {
        Assert.notNull(pathname);
        this.pathname = pathname;
    }

    public boolean getMonitorAdding() {
        return monitorAdding;
    }

    public void setMonitorAdding(boolean monitorAdding) {
        this.monitorAdding = monitorAdding;
    }

    public boolean getMonitorChanging() {
        return monitorChanging;
    }

    public void setMonitorChanging(boolean monitorChanging) {
        this.monitorChanging = monitorChanging;
    }

    public boolean getMonitorDeleting() {
        return monitorDeleting;
    }

    public void setMonitorDeleting(boolean monitorDeleting) {
        this.monitorDeleting = monitorDeleting;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        // Timer.schedule also rejects a period of zero or less, so this check keeps configuration
        // errors at set time rather than at start.
        Assert.greater(timeout, 0, strings[0]);
        this.timeout = timeout;
    }

    public DirectoryQuota getQuota() {
        return quota;
    }

    public void setQuota(DirectoryQuota quota) {
        this.quota = quota;
    }

    public boolean getMonitorRecursively() {
        return monitorRecursively;
    }

    public void setMonitorRecursively(boolean monitorRecursively) {
        this.monitorRecursively = monitorRecursively;
    }

    /**
     * Must be given the context the monitor's events go through; the handle methods and
     * unbindEvents use this stored domain.
     */
    public synchronized void start(EventContext domain) {
        Assert.notNull(domain);
        this.domain = domain;
        // Fixes the directory to an absolute path, so the prefix and equality tests in
        // isControlled compare against one stable form.
        pathname = new File(pathname).getAbsolutePath();
        if (quota != null) {
            // Measures the directory before the handlers are bound, so the first event already
            // sees the current usage.
            quota.init(pathname, monitorRecursively);
            bindEvents();
        }
        // A daemon timer does not keep the JVM alive. Calling start again without stop would
        // create a second timer, which is why DirectoryMonitorService.startMonitor calls stop
        // first.
        timer = new Timer(true);
        timer.schedule(new MonitorTask(this, this.domain), timeout, timeout);
    }

    /**
     * Leaves the timer alone if start never ran. Handlers are unbound only under the same
     * condition start bound them: a domain has been set and a quota exists.
     */
    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (domain != null) {
            if (quota != null) {
                unbindEvents();
            }
        }
    }

    /**
     * A rename can move a file into or out of the directory, so usage is re-measured from disk
     * rather than adjusted. The exceeded event fires whenever usage is at or above the limit after
     * the rescan.
     */
    public synchronized void handle(FileRenameEvent event) {
        if (!event.isLocal() || !isControlled(event.getLocalPath())) {
            return;
        }
        quota.syncState();
        if (quota.isExceeded()) {
            new DirectoryMonitorQuotaExceededEvent(domain, this).fire();
        }
    }

    /**
     * Re-measures the directory after a local delete inside it; unlike the rename handler, this
     * never fires a quota-exceeded event.
     */
    public synchronized void handle(FileDeleteEvent event) {
        if (!event.isLocal() || !isControlled(event.getLocalPath())) {
            return;
        }
        quota.syncState();
    }

    /**
     * Adds the event's getTimeout value to the running usage without rescanning. For example, with
     * a limit of 1000 and usage of 900, a value of 100 brings usage to 1000, isExceeded returns
     * true, and the event fires.
     */
    public synchronized void handle(ConnectEvent event) {
        if (!isControlled(event.getFile())) {
            return;
        }
        quota.spaceTaken(event.getTimeout());
        if (quota.isExceeded()) {
            new DirectoryMonitorQuotaExceededEvent(domain, this).fire();
        }
    }

    /**
     * Only marks the event denied with an UploadQuotaDenial while the quota is exceeded; usage is
     * not changed here.
     */
    public synchronized void handle(DeleteEvent event) {
        if (!isControlled(event.getFile())) {
            return;
        }
        if (quota.isExceeded()) {
            event.setDenied(new UploadQuotaDenial());
        }

    }

    /**
     * Same check as the DeleteEvent handler, but the event is denied with an UploadDenial.
     */
    public synchronized void handle(ServiceInfo event) {
        if (!isControlled(event.getFile())) {
            return;
        }
        if (quota.isExceeded()) {
            event.setDenied(new UploadDenial());
        }
    }

    public synchronized void destroy() {
        stop();
    }

    /**
     * For each of five event classes, the class is loaded by name from the strings table on the
     * first call and cached, then this monitor is bound as its handler. A class that cannot be
     * found surfaces as NoClassDefFoundError from loadClass.
     */
    private void bindEvents() {
        domain.bind(
                fileRenameEventClass == null ? (fileRenameEventClass = loadClass(strings[3])) : fileRenameEventClass,
                this);
        domain.bind(
                fileDeleteEventClass == null ? (fileDeleteEventClass = loadClass(strings[4])) : fileDeleteEventClass,
                this);
        domain.bind(
                dataWrittenEventClass == null ? (dataWrittenEventClass = loadClass(strings[1])) : dataWrittenEventClass,
                this);
        domain.bind(
                writePermissionRequestClass == null ? (writePermissionRequestClass = loadClass(strings[5])) : writePermissionRequestClass,
                this);
        domain.bind(
                furtherWritePermissionRequestClass == null ? (furtherWritePermissionRequestClass = loadClass(strings[2])) : furtherWritePermissionRequestClass,
                this);
    }

    /**
     * Unbinds the same five classes bound by bindEvents, loading any that are not yet cached.
     */
    private void unbindEvents() {
        domain.unbind(
                fileRenameEventClass == null ? (fileRenameEventClass = loadClass(strings[3])) : fileRenameEventClass,
                this);
        domain.unbind(
                fileDeleteEventClass == null ? (fileDeleteEventClass = loadClass(strings[4])) : fileDeleteEventClass,
                this);
        domain.unbind(
                dataWrittenEventClass == null ? (dataWrittenEventClass = loadClass(strings[1])) : dataWrittenEventClass,
                this);
        domain.unbind(
                writePermissionRequestClass == null ? (writePermissionRequestClass = loadClass(strings[5])) : writePermissionRequestClass,
                this);
        domain.unbind(
                furtherWritePermissionRequestClass == null ? (furtherWritePermissionRequestClass = loadClass(strings[2])) : furtherWritePermissionRequestClass,
                this);
    }

    /**
     * Only a LocalVirtualFile exposes a filesystem path; any other kind of file is treated as
     * outside the directory.
     */
    private boolean isControlled(VirtualFile file) {
        return file instanceof LocalVirtualFile && isControlled(((LocalVirtualFile) file).getPath());
    }

    // a path is controlled if it lies directly in the monitored directory, or below it when monitoring recursively
    private boolean isControlled(String path) {
        String parent = new File(path).getParent();
        // Example with pathname /data/in: a path /data/in/sub/a has parent /data/in/sub, which is
        // longer and starts with /data/in/, so it matches when recursive. /data/inbox/a fails the
        // prefix test because of the separator. A parent of the same length or shorter matches
        // only when it equals the pathname.
        return monitorRecursively ? parent.length() > pathname.length() ?
                parent.startsWith(new StringBuffer().append(pathname).append(File.separatorChar).toString()) :
                parent.equals(pathname) : parent.equals(pathname);
    }

    /**
     * Turns ClassNotFoundException into a NoClassDefFoundError that keeps the original as its
     * cause, then lets any Throwable out through rethrow without a checked declaration.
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

    // first step of the string decoding: flips the only char of one-char strings
    private static char[] decodeChars(String decoded) {
        char[] chars = decoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 87);
        }
        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    /**
     * The cast to T is unchecked and erased, so any Throwable, checked or not, is thrown without
     * being declared. The RuntimeException return type only lets callers write throw rethrow(...)
     * so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }



    /**
     * Built once when the class is initialized. Index 0 is the setTimeout assertion message;
     * indexes 1 to 5 are the class names given to loadClass.
     */
    private static final String[] strings = new String[]
            {decode(decodeChars("")),
                    decode(decodeChars("")),
                    decode(decodeChars("")),
                    decode(decodeChars("")),
                    decode(decodeChars("")),
                    decode(decodeChars(""))
            };


}
