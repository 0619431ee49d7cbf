/*
 * Carries a single domain name as a ManagerMsg with a context and id. createOutgoing fetches a new
 * id through a GetIdRequest, and the assembler rebuilds incoming messages with the public
 * constructor. messageClass is a cache that StartDomainMsg$Assembler fills via loadClass. accept
 * passes the message to a StartDomainMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StartDomainMsg extends ManagerMsg {
    private final String domainName;
    static Class messageClass;
    private static final String[] strings = {decode(toMaskedChars("")),
            decode(toMaskedChars(""))};

    public static StartDomainMsg createOutgoing(SessionContext context, String domainName) {
        // The id is whatever the fired GetIdRequest returns for this context.
        return new StartDomainMsg(context, new GetIdRequest(context).fire().getId(), domainName);
    }

    public StartDomainMsg(SessionContext context, long id, String domainName) {
        super(context, id);
        // domainName passes Assert.notNull before it is stored.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return this.domainName;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // For id 3 the text is strings[1] followed by 3.
        return new StringBuffer().append(strings[1]).append(id).toString();
    }

    /**
     * Casts to StartDomainMsg$Handler, so any other handler type fails with ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((StartDomainMsg$Handler) eventHandler).handle(this);
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked exception into an unchecked error, keeping the original as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toMaskedChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x1b;
        }
        return cs;
    }

    // Reverses the XOR masking applied to the embedded string constants.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // Index 7 selects key 127; index 9 takes the default 27.
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 27;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return (new String(cs)).intern();
    }
}
