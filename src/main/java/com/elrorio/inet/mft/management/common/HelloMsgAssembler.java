/*
 * Serialises HelloMsg under message type 1. The message has no body. store writes nothing and only
 * checks that the message is exactly the class from getMessageClass. restore reads nothing from
 * the stream and builds an incoming HelloMsg from the supplied context and id. getMessageClass
 * loads the class by name on first use and caches it in a static field.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.SessionContext;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Referenced classes of package com.elrorio.inet.mft.management.common:
//            ManagerMsgAssembler

public class HelloMsgAssembler
    implements ManagerMsgAssembler {

    public void store(ManagerMsg managerMsg, OutputStream stream)
        throws IOException {
        // Exact class match, so a subclass of HelloMsg fails; strings[1] is passed to Assert along
        // with both classes.
        Assert.areEqual(getMessageClass(), managerMsg.getClass(), strings[1]);
    }

    public ManagerMsg restore(SessionContext context, long messageId, InputStream stream)
        throws IOException {
        // Consumes no bytes, matching store, so the stream is left positioned for whatever
        // follows.
        return HelloMsg.createIncoming(context, messageId);
    }

    public int getMessageType() {
        return 1;
    }

    public Class getMessageClass() {
        // Unsynchronised lazy cache; concurrent first calls each load the class, and both get the
        // same Class from Class.forName.
        return helloMsgClass != null ? helloMsgClass : (helloMsgClass = loadClass(strings[0]));
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            // A missing class becomes a NoClassDefFoundError with the original exception attached
            // as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    static Class helloMsgClass;
    private static final String strings[];

    static {
        String temp[] = new String[2];
        temp[1] = decodeString(decodeChars(""));
        temp[0] = decodeString(decodeChars(""));
        strings = temp;
    }

    private static char[] decodeChars(String theString) {
        // Fresh char array; only a one-character input is XORed here with a fixed value.
        char ret[] = theString.toCharArray();
        if (ret.length == 1)
            ret[0] ^= 15;
        return ret;
    }

    /**
     * XORs each char in place with a key cycling through five fixed values by index mod 5, then
     * interns the result.
     */
    private static String decodeString(char ca[]) {
        int n = ca.length;
        char theChars[] = ca;
        int i = 0;
        while (i < n) {
            char c1 = theChars[i];
            byte b;
            switch (i % 5) {
            case 0: // '\0'
                b = 24;
                break;

            case 1: // '\001'
                b = 97;
                break;

            case 2: // '\002'
                b = 121;
                break;

            case 3: // '\003'
                b = 11;
                break;

            default:
                b = 15;
                break;
            }
            theChars[i] = (char)(c1 ^ b);
            i++;
        }
        return (new String(theChars)).intern();
    }
}
