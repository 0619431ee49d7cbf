/*
 * Abstract session task that holds an ordered list of Job items and a non-negative delay in
 * milliseconds. runItem first configures a job with this task's connection, host and stream, then
 * runs it and copies its outcome into the task's message and error. pause waits for the delay. The
 * copy constructor gives the new task its own list, so later adds or removes on either list do not
 * affect the other, but the Job objects themselves are shared.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.List;

/** Base class for implementing associated task based on sequence of items being executed in trivial delayed manner. */
public abstract class DelayedItemSequence extends AbstractSessionTask {
    private static final long serialVersionUID = 0L;
    /**
     * Raw list of Job items; addItem and setItem reject null, so every element added through them
     * is non-null.
     */
    protected final List items;
    protected long delay;
    private static final String strings;

    /** Creates instance. */
    public DelayedItemSequence() {
        items = new ArrayList();
        delay = 0;
    }

    /** Creates instance. */
    protected DelayedItemSequence(DelayedItemSequence source) {
        super(source);
        // A new list over the same Job instances, so list edits stay separate while the jobs stay
        // shared.
        items = new ArrayList(source.items);
        delay = source.delay;
    }

    /** Adds item. */
    public void addItem(Job item) {
        Assert.notNull(item);
        items.add(item);
    }

    /** Sets item. */
    public void setItem(Job item, int index) {
        Assert.notNull(item);
        // Replaces the element at index; an index outside 0 to size-1 makes the list throw
        // IndexOutOfBoundsException.
        items.set(index, item);
    }

    /** Removes item. */
    public void removeItem(Job item) {
        // Removes only the first element equal to item and does nothing if it is absent.
        items.remove(item);
    }

    /** Removes item at specified index. */
    public void removeItemAt(int index) {
        // Later items shift down by one, so their indexes drop by one.
        items.remove(index);
    }

    /** Removes all items. */
    public void clearItems() {
        items.clear();
    }

    /** Returns delay in milliseconds between items. */
    public long getDelay() {
        return delay;
    }

    /** Sets delay in milliseconds between items. */
    public void setDelay(long delay) {
        Assert.greaterOrEqual(delay, 0L, strings);
        this.delay = delay;
    }

    protected void runItem(Job job) {
        configure(job);
        job.run();
        // A null or empty description leaves the previous message in place.
        if (job.getDescription() != null && job.getDescription().length() > 0)
            message = job.getDescription();
        // The error is overwritten on every run, even with null, so after several runs it reflects
        // only the last job.
        error = job.getError();
    }

    /**
     * Must run before job.run() so the job sees this task's connection, host and stream.
     */
    protected void configure(Job job) {
        job.setContext(connection);
        job.setName(host);
        job.setResult(stream);
    }

    protected void pause() {
        // A zero delay returns at once without sleeping.
        if (delay == 0)
            return;
        try {
            Thread.sleep(delay);
        }
        catch (InterruptedException ignore) {
        }
    }

    static {
        // The text passed to setDelay's assertion is built once, when the class loads, by running
        // decodeChars and then decodeString over a literal.
        String s1 = decodeString(
            decodeChars(""));
        strings = s1;
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input has its character XORed; longer or empty inputs pass through
        // unchanged.
        if (chars.length == 1) {
            int tmp = chars[0];
            tmp ^= 55;
            chars[0] = (char) tmp;
        } 
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each character in place with a key picked by its position modulo 5, then interns
        // the result so equal strings share one instance.
        for (int i = 0, len = chars.length; i < len; ++i) {
            int keyByte;
            switch (i % 5) {
                case 0:
                    keyByte = 125;
                    break;
                case 1:
                    keyByte = 27;
                    break;
                case 2:
                    keyByte = 86;
                    break;
                case 3:
                    keyByte = 80;
                    break;
                default:
                    keyByte = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ keyByte);
        }
        return new String(chars).intern();
    }
}
