/*
 * Serializes and rebuilds the message of type 10, which carries nothing beyond its session and id.
 * store writes no bytes. It only checks the message's class against the class that getMessageClass
 * resolves. restore ignores the stream and builds a new GetWebConfigurationMsg from the given
 * session and id. The class is looked up by name on first use and cached in
 * GetWebConfigurationMsg.messageClass, which is shared with that class's loadClass. Both constants
 * in strings are computed once, when the class loads, by running prepare and then decode.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetWebConfigurationMsg$Assembler
    implements ManagerMsgAssembler
{

    private static final String[] strings = {
        decode(prepare("")),
        decode(prepare(""))
    };

    public GetWebConfigurationMsg$Assembler()
    {
    }

    public int getMessageType()
    {
        return 10;
    }

    public Class getMessageClass()
    {
        // The first call resolves the class through loadClass and stores it in the shared static
        // field. Later calls return the cached value. A class that cannot be found surfaces as
        // NoClassDefFoundError.
        return GetWebConfigurationMsg.messageClass != null ? GetWebConfigurationMsg.messageClass : (GetWebConfigurationMsg.messageClass = GetWebConfigurationMsg.loadClass(strings[1]));
    }

    public void store(ManagerMsg message, OutputStream stream)
        throws IOException
    {
        // The message's exact runtime class is compared with the resolved class, with strings[0]
        // passed as the assertion text. Nothing is written, so restore must read nothing.
        Assert.areEqual(getMessageClass(), message.getClass(), strings[0]);
    }

    public ManagerMsg restore(SessionContext sessionContext, long id, InputStream stream)
        throws IOException
    {
        // The stream is not read, which matches store writing no body.
        return new GetWebConfigurationMsg(sessionContext, id);
    }

    // XOR-masked string constants
    private static char[] prepare(String s)
    {
        // Only a one-character input is changed here, by one extra XOR. Any other length passes
        // through unchanged as a char array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    private static String decode(char[] chars)
    {
        // Each char is XORed in place with one of five keys chosen by its index mod 5. For
        // example, index 7 gives 7 % 5 = 2 and uses the case 2 key. The result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
