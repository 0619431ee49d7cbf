/*
 * Serializes StartDomainsMsg for message type 112, a message with no payload beyond the context
 * and id the caller supplies. store writes nothing to the stream; it only asserts that the
 * message's class equals the class from getMessageClass. restore reads nothing and returns a new
 * message. The class is loaded by the name in strings[0] on first use and cached in
 * StartDomainsMsg.messageClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StartDomainsMsg$Assembler
implements ManagerMsgAssembler
{
    private static final String strings[] = {decode(toMaskedChars("")),
            decode(toMaskedChars(""))};

    public StartDomainsMsg$Assembler()
    {
    }

    public int getMessageType()
    {
        return 112;
    }

    public Class getMessageClass()
    {
        // Caches the loaded class in the shared static field after the first call.
        return StartDomainsMsg.messageClass == null
                ? (StartDomainsMsg.messageClass = StartDomainsMsg.loadClass(strings[0]))
                : StartDomainsMsg.messageClass;
    }

    public void store(ManagerMsg msg, OutputStream outputStream)
        throws IOException
    {
        // Compares the classes by equality, so an instance of a subclass would not match; this
        // call also triggers the first class load if none has happened yet.
        Assert.areEqual(getMessageClass(), msg.getClass(), strings[1]);
    }

    public ManagerMsg restore(SessionContext context, long id, InputStream inputStream)
        throws IOException
    {
        // Nothing is read from inputStream, matching store, which writes nothing.
        return new StartDomainsMsg(context, id);
    }

    private static char[] toMaskedChars(String s)
    {
        char ac[] = s.toCharArray();
        // A one-character string is first XORed with 7.
        if(ac.length == 1)
            ac[0] ^= 7;
        return ac;
    }

    // Reverses the XOR masking applied to the embedded string constants.
    private static String decode(char ac[])
    {
        for(int i = 0; i < ac.length; i++)
        {
            int key;
            // Index 3 gives key 111; index 5 wraps back to key 103.
            switch(i % 5)
            {
            case 0:
                key = 103;break;
            case 1:
                key = 44;break;
            case 2:
                key = 116;break;
            case 3:
                key = 111;break;
            default:
                key = 7;break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }

        return (new String(ac)).intern();
    }
}
