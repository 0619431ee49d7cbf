/*
 * Runs on a daemon Timer and stamps lastRunTime with the current clock on each tick. If a class
 * permission request succeeds at construction, each stamp is also written to an EncryptedLongStore
 * at the given path, and the first value comes from what that store already holds. LongValueEvents
 * are answered with the latest stamp. On application shutdown the timer is cancelled and one final
 * stamp is taken. run and handleLongValue share lastRunTime under the instance lock.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.application.ApplicationDestroyedEvent$Handler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Periodically records the current system time and reports the last recorded time.
 *
 */
public class SftpHeartbeatTask
    extends TimerTask
    implements ApplicationDestroyedEvent$Handler, LongValueEventHandler
{
    /**
     * Both values are milliseconds, as Timer.schedule takes them: the first tick comes about 335
     * seconds after construction and then roughly every 567 seconds.
     */
    private final static int period = 567232;
    private final static int initialDelay = 335421;
    private final EventContext eventContext;
    private final Timer timer;
    private long lastRunTime;
    private EncryptedLongStore fileMonitor;

    public SftpHeartbeatTask(EventContext eventContext, String path)
        throws IOException
    {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        initMonitor(path);

        // Daemon thread, so the timer alone does not keep the JVM running.
        timer = new Timer(true);
        timer.schedule(this, initialDelay, period);
        
        // Binds this object as a handler under the two classes named in stringTable, each loaded
        // once and then cached in its static field.
        eventContext.bind(((cachedClassG != null) ? cachedClassG : (cachedClassG = loadClassByName(stringTable[0]))), this);
        eventContext.bind(((cachedClassH != null) ? cachedClassH : (cachedClassH = loadClassByName(stringTable[1]))), this);
    }

    public void handle(ApplicationDestroyedEvent applicationDestroyedEvent)
    {
        // Cancelling first stops further scheduled ticks; the direct run() then records and
        // persists one last stamp.
        timer.cancel();
        run();
    }

    public synchronized void handleLongValue(LongValueEvent longValueEvent)
    {
        longValueEvent.setValue(lastRunTime);
    }

    /**
     * Synchronized, like handleLongValue, so a timer tick, the call from handle and a concurrent
     * read of lastRunTime never interleave.
     */
    public synchronized void run()
    {
        // The in-memory stamp is updated even when no store exists, so handleLongValue still
        // reports the latest tick.
        lastRunTime = System.currentTimeMillis();

        if (fileMonitor == null)
        {
            return;
        }

        try
        {
            // Any failure while writing is swallowed, so no exception escapes run and the Timer
            // thread keeps serving later ticks.
            fileMonitor.writeValue(lastRunTime);
        }
        catch (Throwable e)
        {
            // who cares?
        }
    }

    private void initMonitor(String path)
        throws IOException
    {
        // The store is opened only if the permission request dispatches without
        // PermissionException; otherwise fileMonitor stays null and run skips persistence.
        if (isPermitted())
        {
            fileMonitor = new EncryptedLongStore(path);
            // Starts from the stored stamp rather than the current time, so until the first tick
            // handleLongValue reports the previously persisted value.
            lastRunTime = fileMonitor.readValue();
        }
        else
        {
            // track times even when not monitoring to file
            lastRunTime = System.currentTimeMillis();
        }
    }

    private boolean isPermitted()
    {
        try
        {
            // Only PermissionException maps to false; any other exception from dispatch propagates
            // out of the constructor.
            new ClassPermissionRequest(eventContext, getClass()).dispatch();
            return true;
        }
        catch (PermissionException e)
        {
            return false;
        }
    }
    
    static Class cachedClassG;
    static Class cachedClassH;
    private static final String[] stringTable = { decryptString(toKeyChars("")),
            decryptString(toKeyChars("")) };
    static Class loadClassByName(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * XORs each char in place with one of five fixed keys chosen by its index mod 5, then returns
     * the interned string, so the argument array is overwritten.
     */
    private static String decryptString(final char[] toCharArray) {
        char[] array = toCharArray;
        int length = array.length;
        int n = 0;
        while (true) {
            final char[] array2 = array;
            final int n2 = n;
            if (length <= n2) {
                break;
            }
            int key;
            switch (n % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 74;
                    break;
            }
            array2[n2] ^= key;
            ++n;
        }
        return new String(array).intern();
    }

    /**
     * A one-character input is first XORed with the same value that decryptString uses as its
     * index-4 key.
     */
    private static char[] toKeyChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final int n = 0;
            charArray[n] ^= 0x4a;
        }
        return charArray;
    }
}
