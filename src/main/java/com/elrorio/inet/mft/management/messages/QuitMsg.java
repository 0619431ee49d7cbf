/*
 * A manager message with no payload beyond its session context and id. createOutgoing gets a new
 * id by firing a GetIdRequest on the context and then builds the message. The public constructor
 * takes an id that is already known, as QuitMsg$Assembler.restore does. getName and
 * getParametersString read a two-entry string table set in the static initializer, and accept
 * hands the message to a QuitMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class QuitMsg extends ManagerMsg {
    public static QuitMsg createOutgoing(SessionContext context) {
        // The id comes from the result of GetIdRequest.fire on this context; this class keeps no
        // counter of its own.
        long id = new GetIdRequest(context).fire().getId();
        return new QuitMsg(context, id);
    }
    
    public QuitMsg(SessionContext context, long id) {
        super(context, id);
    }

    public String getName() {
        return strings[0];
    }
    
    public String getParametersString() {
        // The second table entry is followed by the inherited numeric id.
        return strings[1] + id;
    }

    /**
     * The handler must implement QuitMsg$Handler, otherwise the cast throws ClassCastException.
     */
    protected void accept(EventHandler messageHandler) {
        ((QuitMsg$Handler) messageHandler).handle(this);
    }
    
    private static final String[] strings;
    
    static {
        String[] tmp = new String[2];
        tmp[1] = decode(stringToChars(""));
        tmp[0] = decode(stringToChars(""));
        strings = tmp;
    }
    
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classNotFoundException) {
            // Turns the checked lookup failure into an unchecked error and keeps the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }
    
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '3';
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants
    private static String decode(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            // Each char is XORed with the key for its index mod 5. For example, index 3 uses
            // '\031'.
            chars[i] ^= (i % 5 == 0)
                    ? '\177'
                    : (i % 5 == 1)
                            ? 'x'
                            : (i % 5 == 2)
                                    ? ';'
                                    : (i % 5 == 3)
                                            ? '\031'
                                            : '3';
        }
        return (new String(chars)).intern();
    }
}
