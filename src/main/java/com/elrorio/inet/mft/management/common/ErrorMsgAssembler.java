/*
 * Serialises ErrorMsg for manager messages under type 4. store writes the code and then the
 * message through ByteBlock, passing strings[1] both times. restore reads the two strings back in
 * the same order and builds an ErrorMsg with the session and id the caller supplies, since the id
 * is not written here. getMessageClass loads the message class by name on first call and caches it
 * in a static field.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Referenced classes of package com.elrorio.inet.mft.management.common:
//            ManagerMsgAssembler

public class ErrorMsgAssembler
    implements ManagerMsgAssembler {

    public void store(ManagerMsg msg, OutputStream stream)
        throws IOException {
        // Any other ManagerMsg type causes a ClassCastException.
        ErrorMsg errorMsg = (ErrorMsg)msg;
        ByteBlock.writeString(errorMsg.getCode(), strings[1], stream);
        ByteBlock.writeString(errorMsg.getMessage(), strings[1], stream);
    }

    public ManagerMsg restore(SessionContext sessionContext, long messageId, InputStream stream)
        throws IOException {
        // The read order must match store: code first, then message.
        String code = ByteBlock.readString(stream, strings[1]);
        String message = ByteBlock.readString(stream, strings[1]);
        return new ErrorMsg(sessionContext, messageId, code, message);
    }

    public int getMessageType() {
        // Type number that identifies this assembler; HelloMsgAssembler uses 1.
        return 4;
    }

    public Class getMessageClass() {
        // Lazy cache without locking: racing callers may each call loadClass, but Class.forName
        // returns the same Class object for both.
        return errorMsgClass != null ? errorMsgClass : (errorMsgClass = loadClass(strings[0]));
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            // A missing class becomes a NoClassDefFoundError with the ClassNotFoundException as
            // its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    static Class errorMsgClass;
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
            ret[0] ^= 12;
        return ret;
    }

    /**
     * XORs each char in place with a key that cycles through five fixed values by index mod 5,
     * then interns the result.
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
                b = 26;
                break;

            case 1: // '\001'
                b = 27;
                break;

            case 2: // '\002'
                b = 13;
                break;

            case 3: // '\003'
                b = 114;
                break;

            default:
                b = 12;
                break;
            }
            theChars[i] = (char)(c1 ^ b);
            i++;
        }
        return (new String(theChars)).intern();
    }
}
