/*
 * Named event context that owns a started/stopped state and a daemon timer. Construction binds the
 * domain to its enclosing context for two event classes loaded by name, schedules a
 * CurrentTimeTask every minute, and logs its name. start and stop flip the running flag under the
 * instance lock and fire DomainStartedEvent or DomainStoppedEvent only on a real change. destroy
 * stops the domain, cancels the timer, announces DomainDestroyedEvent to the enclosing context and
 * unbinds what the constructor bound. The domain also answers name lookups and adds itself to
 * domain registries.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Domain extends CommonEventContext implements Destroyable, DatabaseEventHandler, QueueEventHandler {
    private static final long PERIOD_MILLIS = 60000L;
    private String description;
    private boolean running;
    private final Timer timer;
    private final Logger logger;
    /**
     * Event classes bound in the constructor and unbound in destroy, loaded lazily from strings[3]
     * and strings[1] and cached for all domains.
     */
    static Class startedClass;
    static Class stoppedClass;
    public static boolean debugEnabled;
    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))};

    public Domain(EventContext parent, String name, String description) {
        super(parent, name);
        Assert.notNull(description);
        this.description = description;
        // Without an enclosing context nothing is bound here, and destroy skips its notification
        // and unbinding.
        if (enclosedContext != null) {
            enclosedContext.bind(startedClass == null ? (startedClass = loadClass(strings[3])) : startedClass, this);
            enclosedContext.bind(stoppedClass == null ? (stoppedClass = loadClass(strings[1])) : stoppedClass, this);
        }

        // A daemon timer, so it does not keep the JVM alive; the first CurrentTimeTask run comes
        // 60000 ms after construction and then repeats every 60000 ms.
        timer = new Timer(true);
        timer.schedule(new CurrentTimeTask(this), 60000L, 60000L);
        logger = Logger.getLogger(strings[4]);
        logger.log(Level.INFO, (new StringBuffer()).append(strings[2]).append(this.name).append(strings[0]).toString());
    }

    public Domain(String name, String description) {
        this((EventContext)null, name, description);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    public AbstractAuthenticationModule[] getComponents() {
        // Builds a new ComponentCollectionEvent on each call, so the result reflects the modules
        // bound at that moment.
        return (new ComponentCollectionEvent(this)).fire().getComponents();
    }

    public synchronized boolean isStarted() {
        return running;
    }

    /**
     * Calling start again while running fires nothing. The event fires while the lock is held, and
     * because the lock is reentrant a handler on the same thread can call isStarted and sees true.
     */
    public synchronized void start() {
        if (!running) {
            running = true;
            (new DomainStartedEvent(this)).fire();
        }

    }

    public synchronized void stop() {
        if (running) {
            running = false;
            (new DomainStoppedEvent(this)).fire();
        }

    }

    /**
     * Answers only when the requested name equals this domain's name exactly, case included;
     * otherwise this domain leaves the event untouched.
     */
    public void onDatabaseEvent(DomainAccountLister event) {
        if (name.equals(event.getName())) {
            event.setDomain(this);
        }

    }

    /**
     * Adds itself with no condition, so firing a FailoverServerDirectory gathers every domain
     * bound to that event.
     */
    public void onQueueEvent(FailoverServerDirectory event) {
        event.addDomain(this);
    }

    /**
     * Order matters. stop runs first, so a running domain still fires DomainStoppedEvent. The
     * timer is cancelled next, so no further CurrentTimeTask runs are scheduled. Destruction is
     * announced before the unbinding.
     */
    public void destroy() {
        stop();
        timer.cancel();
        if (enclosedContext != null) {
            (new DomainDestroyedEvent(enclosedContext, this)).fire();
            enclosedContext.unbind(startedClass == null ? (startedClass = loadClass(strings[3])) : startedClass, this);
            enclosedContext.unbind(stoppedClass == null ? (stoppedClass = loadClass(strings[1])) : stoppedClass, this);
        }

    }

    /**
     * Returns only the name, without the description.
     */
    public String toString() {
        return name;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 87);
        }

        return chars;
    }

    // Decodes an entry of the XOR-obfuscated string table
    private static String decode(char[] s) {
        // Same in-place scheme as the other string tables: each character is XORed with one of
        // five keys picked by index modulo 5, and the result is interned.
        char[] chars = s;
        int length = s.length;

        for(int index = 0; length > index; ++index) {
            char current = chars[index];
            byte key;
            switch(index % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 87;
            }

            chars[index] = (char)(current ^ key);
        }

        return (new String(chars)).intern();
    }
}
