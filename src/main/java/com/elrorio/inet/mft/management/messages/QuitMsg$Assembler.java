/*
 * Handles QuitMsg under message type 6 with an empty payload. store writes nothing and only
 * asserts that the message's runtime class matches getMessageClass, using a table string as the
 * assertion text. restore reads nothing and builds a QuitMsg from the supplied context and id. The
 * class is resolved by name from strings[1] on first use and cached.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuitMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 6;
    }

    public Class getMessageClass() {
        // The class is looked up lazily and stored in quitMsgClass. There is no synchronization,
        // so concurrent first calls may repeat the lookup.
        return (quitMsgClass == null)
                ? (quitMsgClass = QuitMsg.classForName(strings[1]))
                : quitMsgClass;
    }

    public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
        // The check is exact class equality, so a subclass of QuitMsg fails it just as an
        // unrelated message does.
        Assert.areEqual(getMessageClass(), message.getClass(), strings[0]);
    }

    public ManagerMsg restore(SessionContext context, long id, InputStream inputStream) throws IOException {
        // Nothing is read from inputStream, which mirrors store writing nothing.
        return new QuitMsg(context, id);
    }
    
    private static final String[] strings;
    
    static {
        String[] tmp = new String[2];
        tmp[1] = decode(stringToChars(""));
        tmp[0] = decode(stringToChars(""));
        strings = tmp;
    }
    
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'l';
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants
    private static String decode(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            // The key cycles every five positions, so index 5 wraps back to '\032'.
            chars[i] ^= (i % 5 == 0)
                    ? '\032'
                    : (i % 5 == 1)
                            ? 'j'
                            : (i % 5 == 2)
                                    ? 'X'
                                    : (i % 5 == 3)
                                            ? '\001'
                                            : 'l';
        }
        return (new String(chars)).intern();
    }
    
    private static Class quitMsgClass;
}
