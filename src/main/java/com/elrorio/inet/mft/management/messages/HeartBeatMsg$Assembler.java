/*
 * Serializes and rebuilds the message of type 5, which has no body. store writes nothing. It only
 * checks the message's class against the class resolved from strings[1]. restore builds a new
 * HeartBeatMsg from the session and id without reading the stream. The class reference is cached
 * in HeartBeatMsg.messageClass on first use. Here strings[1] is the class name and strings[0] is
 * the assertion text.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HeartBeatMsg$Assembler
    implements ManagerMsgAssembler
{

    private static final String[] strings = {
        decode(prepare("")),
        decode(prepare(""))
    };

    public HeartBeatMsg$Assembler()
    {
    }

    public int getMessageType()
    {
        return 5;
    }

    public Class getMessageClass()
    {
        // The class is resolved by name only while the shared cache is null. After that the cached
        // value is returned.
        return HeartBeatMsg.messageClass != null ? HeartBeatMsg.messageClass : (HeartBeatMsg.messageClass = HeartBeatMsg.loadClass(strings[1]));
    }

    public void store(ManagerMsg message, OutputStream stream)
        throws IOException
    {
        // The exact class must match, so a subclass of HeartBeatMsg does not pass. No bytes are
        // written.
        Assert.areEqual(getMessageClass(), message.getClass(), strings[0]);
    }

    public ManagerMsg restore(SessionContext sessionContext, long id, InputStream stream)
        throws IOException
    {
        // Nothing is read, which matches the empty body that store writes.
        return new HeartBeatMsg(sessionContext, id);
    }

    // XOR-masked string constants
    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR.
            chars[0] ^= 0x56;
        }
        return chars;
    }

    private static String decode(char[] chars)
    {
        // Each char is XORed with the key for its index mod 5. For example, index 4 falls to the
        // default case.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
