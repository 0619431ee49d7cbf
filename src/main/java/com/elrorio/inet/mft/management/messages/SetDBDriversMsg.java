/*
 * Management message whose only payload is an array of driver strings. createOutgoing gets an id
 * from a GetIdRequest, while SetDBDriversMsg$Assembler rebuilds incoming messages through the
 * public constructor with an id read from the stream. accept routes the message to a
 * SetDBDriversMsg$Handler, and class$ supports the assembler's cached class lookup.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetDBDriversMsg extends ManagerMsg {
    private final String[] drivers;
    // Class reference cached lazily by the assembler
    static Class class$com$elrorio$inet$mft$management$messages$SetDBDriversMsg;

    /**
     * The id is taken from a GetIdRequest fired on the same session context.
     */
    public static SetDBDriversMsg createOutgoing(SessionContext sessionContext, String[] drivers) {
        return new SetDBDriversMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId(), drivers);
    }

    public SetDBDriversMsg(SessionContext sessionContext, long id, String[] drivers) {
        super(sessionContext, id);
        // Rejects a null array; the array is stored without copying, so the caller still shares
        // it.
        Assert.notNull(drivers);
        this.drivers = drivers;
    }

    /**
     * Hands out the stored array itself, not a copy.
     */
    public String[] getDrivers() {
        return drivers;
    }

    public String getName() {
        return encodedStrings[1];
    }

    public String getParametersString() {
        // Result is the first cached string followed by the decimal id, for example the prefix
        // then 3 for id 3.
        return new StringBuffer().append(encodedStrings[0]).append(id).toString();
    }

    /**
     * Any handler that is not a SetDBDriversMsg$Handler triggers a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SetDBDriversMsg$Handler) handler).handle(this);
    }

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError while keeping the
     * cause.
     */
    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Initialized during class loading, ahead of any getName or getParametersString call on an
     * instance.
     */
    private static final String[] encodedStrings = {xorDecode(xorChars("")), xorDecode(xorChars(""))};

    /**
     * Only one-character input gets the single key; all other lengths pass through.
     */
    private static char[] xorChars(String str) {
        char chars[] = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 37;
        }
        return chars;
    }

    /**
     * Rewrites the array in place using a five-key XOR cycle by index mod 5, then interns it.
     */
    private static String xorDecode(char chars[]) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 115 : (i % 5 == 1 ? 117 : (i % 5 == 2 ? 28 : (i % 5 == 3 ? 95 : 37)))));
        }

        return (new String(chars)).intern();
    }

}
