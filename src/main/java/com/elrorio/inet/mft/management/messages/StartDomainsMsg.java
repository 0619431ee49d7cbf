/*
 * Represents a message with no fields of its own, only the context and id held by ManagerMsg.
 * createOutgoing obtains the id by firing a GetIdRequest, and StartDomainsMsg$Assembler rebuilds
 * incoming instances with the public constructor. The assembler also fills the static messageClass
 * cache through loadClass. Unlike the other messages here, getName returns strings[1] and
 * getParametersString starts from strings[0].
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class StartDomainsMsg extends ManagerMsg {

    static Class messageClass;
    private static final String strings[] = {decode(toMaskedChars("")), decode(toMaskedChars(""))};

    public static StartDomainsMsg createOutgoing(SessionContext context) {
        // Fires a GetIdRequest on the context and uses its id for the new message.
        return new StartDomainsMsg(context, new GetIdRequest(context).fire().getId());
    }

    public StartDomainsMsg(SessionContext context, long id) {
        super(context, id);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // For id 12 the text is strings[0] followed by 12.
        return new StringBuffer().append(strings[0]).append(id).toString();
    }

    /**
     * Any other EventHandler type makes the cast throw ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((StartDomainsMsg$Handler) eventHandler).handle(this);
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            // Wraps the ClassNotFoundException so callers face only an unchecked error.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toMaskedChars(String s) {
        char ns[] = s.toCharArray();
        // Only single-character strings get the XOR with 0xc.
        if (ns.length == 1) {
            ns[0] ^= 0xc;
        }
        return ns;
    }

    // Reverses the XOR masking applied to the embedded string constants.
    private static String decode(char ns[]) {
        for (int i = 0; i < ns.length; i++) {
            int key;
            // Indexes 1 and 6 use key 69; index 4 uses the default 12.
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 12;
                    break;
            }
            ns[i] = (char) (ns[i] ^ key);
        }

        return (new String(ns)).intern();
    }
}
