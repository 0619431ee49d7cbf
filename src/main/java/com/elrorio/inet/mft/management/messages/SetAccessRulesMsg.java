/*
 * Management message carrying a domain name and an array of IP access rules. Outgoing instances
 * take their id from a GetIdRequest fired on the session, while SetAccessRulesMsg$Assembler builds
 * incoming ones through the public constructor with an id read from the stream. accept hands the
 * message to a SetAccessRulesMsg$Handler, and class$ backs the assembler's lazy lookup of this
 * class.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetAccessRulesMsg extends ManagerMsg {
    private final String domainName;
    private final IPAccessRule[] rules;
    // Class reference cached lazily by the assembler
    static Class class$com$elrorio$inet$mft$management$messages$SetAccessRulesMsg;

    /**
     * The id comes from firing a GetIdRequest on the same session context before the constructor
     * runs, so each outgoing message gets the id that request returns.
     */
    public static SetAccessRulesMsg createOutgoing(SessionContext sessionContext, String domainName, IPAccessRule[] rules) {
        return new SetAccessRulesMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId(), domainName, rules);
    }

    public SetAccessRulesMsg(SessionContext sessionContext, long id, String domainName, IPAccessRule[] rules) {
        super(sessionContext, id);
        // Both values go through Assert.notNull after the base constructor has run. The rules
        // array is stored as given, so the caller and this message share one array.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(rules);
        this.rules = rules;
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * Returns the stored array itself, so changes made through it show in later store calls.
     */
    public IPAccessRule[] getRules() {
        return rules;
    }

    public String getName() {
        return encodedStrings[1];
    }

    public String getParametersString() {
        // Text is the first cached string followed by the decimal form of the inherited id, for
        // example the prefix then 42 when id is 42.
        return new StringBuffer().append(encodedStrings[0]).append(id).toString();
    }

    /**
     * The cast means a handler that does not implement SetAccessRulesMsg$Handler causes a
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SetAccessRulesMsg$Handler) handler).handle(this);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps it as the
     * cause, so getMessageClass needs no throws clause.
     */
    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Declared after the methods that read it, yet it is filled during static initialization,
     * before any instance exists to call getName or getParametersString.
     */
    private static final String[] encodedStrings = {xorDecode(xorChars("")), xorDecode(xorChars(""))};

    /**
     * A one-character array is XORed with this class's own key; any other length passes through
     * untouched.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 88;
        }
        return chars;
    }

    /**
     * Works in place on the given array, cycling through five keys by index mod 5, then interns
     * the resulting string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0
                    ? 71
                    : (i % 5 == 1
                    ? 47
                    : (i % 5 == 2
                    ? 9
                    : (i % 5 == 3
                    ? 85
                    : 88)))));
        }
        return new String(chars).intern();
    }

}
