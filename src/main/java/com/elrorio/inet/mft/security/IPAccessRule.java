/*
 * Access rule for client addresses. It holds a wildcard mask, an allow-or-deny flag and a reason
 * text, and matches delegates to Wildcard.matches. equals and hashCode look only at the mask, so
 * two rules with the same mask but different flags or reasons are equal and occupy one slot in a
 * set or map. Every accessor except toString locks the instance, so one thread can change a rule
 * while others read it.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.Wildcard;

public final class IPAccessRule {

    /**
     * Both constants are assigned in the static block below.
     */
    public static final String ANY_HOST_MASK_V4;
    public static final String ANY_HOST_MASK_V6;

    /**
     * Public mutable counter. FileTransferQuotaRule.unbindEvents reads it and, when Event.flag is
     * non-zero, increments it.
     */
    public static int unbindCounter;
    private static final String[] names;

    /**
     * Runs once when the class loads, before any constructor can read names or the masks.
     */
    static
    {
      ANY_HOST_MASK_V4 = xorToString(xorToChars(""));
      ANY_HOST_MASK_V6 = xorToString(xorToChars(""));
      names = (new String[] { xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")) });
    }

    private Wildcard addressMask;
    private String reason;
    private boolean allowed;

    /**
     * Default rule: the IPv4 any-host mask, names[0] as the reason, and allowed set to true.
     */
    public IPAccessRule() {
        this(ANY_HOST_MASK_V4, names[0], true);
    }

    /**
     * Goes through the setters, so the reason check applies here as well.
     */
    public IPAccessRule(String addressMask, String reason, boolean allowed) {
        setAddressMask(addressMask);
        setReason(reason);
        setAllowed(allowed);
    }

    public synchronized String getAddressMask() {
        return addressMask.getWildcard();
    }

    /**
     * Builds a new Wildcard from the pattern. getAddressMask returns that Wildcard's pattern text,
     * not the object itself.
     */
    public synchronized void setAddressMask(String addressMask) {
        this.addressMask = new Wildcard(addressMask);
    }

    public synchronized String getReason() {
        return reason;
    }

    /**
     * A null reason is rejected here. Because the constructor also calls this setter, a rule never
     * holds a null reason.
     */
    public synchronized void setReason(String reason) {
        Assert.notNull(reason);
        this.reason = reason;
    }

    public synchronized boolean isAllowed() {
        return allowed;
    }

    public synchronized void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    /**
     * Answers using the current mask under the instance lock, so a concurrent setAddressMask is
     * seen either completely or not at all.
     */
    public synchronized boolean matches(String address) {
        return addressMask.matches(address);
    }

    /**
     * Compares mask objects only. The reason and the allowed flag do not affect equality.
     */
    public synchronized boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !getClass().equals(obj.getClass())) {
            return false;
        }
        IPAccessRule scope = (IPAccessRule)obj;
        return addressMask.equals(scope.addressMask);
    }

    /**
     * Consistent with equals, because both use only the mask.
     */
    public synchronized int hashCode() {
        int result = addressMask.hashCode();
        return result;
    }

    /**
     * Joins the mask, names[1], the flag, names[2] and the reason into one string.
     */
    public String toString() {
        return addressMask + names[1] + allowed + names[2] + reason;
    }

    private static char[] xorToChars(String s) {
        char[] chars  = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 and returns the interned
     * result.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x11;
                    break;
                case 1:
                    chars[i] ^= 0x18;
                    break;
                case 2:
                    chars[i] ^= 0x3a;
                    break;
                case 3:
                    chars[i] ^= 0x3b;
                    break;
                default:
                    chars[i] ^= 0x4f;
            }
        }
        return new String(chars).intern();
    }


}
