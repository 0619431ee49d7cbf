/*
 * Enforces a byte quota for one domain by wrapping a single TransferQuota built from the
 * constructor arguments. It exposes the quota's limit, period, counter and next reset time, and on
 * each CurrentTimeEvent it calls onTimer, which clears the counter once the reset time has passed.
 * Subclasses add their own event bindings on top of bindEvents and unbindEvents. Binding runs the
 * parent first, and unbinding runs the parent last, so the base bindings wrap the subclass ones.
 * Event classes are looked up by name on first use and cached in static fields that all instances
 * share.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.StatisticsEventHandler;

public abstract class AbstractQuotaEvent extends AbstractAuthenticationModule implements StatisticsEventHandler, CurrentTimeListener {

    /**
     * The single counter for this rule. Subclasses synchronize on this object so that adding bytes
     * and then checking the limit happen as one step with respect to other holders of the lock.
     */
    protected final TransferQuota quota;

    /**
     * Filled on the first bind or unbind call and reused afterwards by every instance.
     */
    static Class resetEventClass;
    static Class transferEventClass;

    private static final String[] names;

    public AbstractQuotaEvent(Domain domain, long maxBytes, long resetPeriod,
                              long transferredBytes, long nextResetTime) {
        super(domain);
        quota = new TransferQuota(maxBytes, resetPeriod, transferredBytes, nextResetTime);
    }

    public long getQuotaValue() {
        return quota.getValue();
    }

    public long getResetPeriod() {
        return quota.getResetPeriod();
    }

    public long getTransferredBytes() {
        return quota.getTransferredBytes();
    }

    public long getNextResetTime() {
        return quota.getNextResetTime();
    }

    /**
     * Runs on every clock tick. The counter is cleared only when nextResetTime is at or before the
     * current time, so most ticks change nothing.
     */
    public void handle(CurrentTimeEvent event) {
        quota.onTimer();
    }

    /**
     * Binds this object to the event classes it handles.
     */
    protected void bindEvents() {
        super.bindEvents();
        // The conditional expression resolves the class name only while the cached field is still
        // null, stores the result, and passes the same Class to bind on every later call.
        context.bind(resetEventClass == null ? (resetEventClass = classForName(names[0])): resetEventClass, this);
        context.bind(transferEventClass == null ? (transferEventClass = classForName(names[1])): transferEventClass, this);
    }

    /**
     * Unbinds this object from the event classes it handles.
     */
    protected void unbindEvents() {
        // Uses the same lazy lookup as bindEvents, so unbinding works even if bind was never
        // called on this class.
        context.unbind(resetEventClass == null ? (resetEventClass = classForName(names[0])): resetEventClass, this);
        context.unbind(transferEventClass == null ? (transferEventClass = classForName(names[1])): transferEventClass, this);
        super.unbindEvents();
    }

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the
     * original as its cause, so callers need no throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input is changed first, by XOR with the same key that xorToString
     * applies at positions 4, 9 and so on. Longer inputs pass through unchanged.
     */
    private static char[] xorToChars(String s) {
        char[] chars  = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x40;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys, chosen by the index modulo 5, then
     * returns the interned string. The array passed in is modified.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x3;
                    break;
                case 1:
                    chars[i] ^= 0x4f;
                    break;
                case 2:
                    chars[i] ^= 0x7d;
                    break;
                case 3:
                    chars[i] ^= 0x2e;
                    break;
                default:
                    chars[i] ^= 0x40;
            }
        }
        return new String(chars).intern();
    }

    static
    {
      // names[0] is the class bound as the reset event and names[1] the class bound as the
      // transfer event.
      names = (new String[] { xorToString(xorToChars("")), xorToString(xorToChars("")) });
    }
    }
