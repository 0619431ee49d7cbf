/*
 * Serializes StartDomainMsg for message type 110, whose only payload is the domain name. store
 * writes that name with ByteBlock.writeString and restore reads it with ByteBlock.readString, each
 * passing strings[1]. getMessageClass loads the class named by strings[0] once and caches it in
 * StartDomainMsg.messageClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StartDomainMsg$Assembler
implements ManagerMsgAssembler
{
    private static final String strings[] = {decode(toMaskedChars("")),
            decode(toMaskedChars(""))};

    public StartDomainMsg$Assembler()
    {
    }

    public int getMessageType()
    {
        return 110;
    }

    public Class getMessageClass()
    {
        // Null means not yet loaded; the loaded class is stored so later calls skip Class.forName.
        return StartDomainMsg.messageClass == null
                ? (StartDomainMsg.messageClass = StartDomainMsg.loadClass(strings[0]))
                : StartDomainMsg.messageClass;
    }

    public void store(ManagerMsg msg, OutputStream outputStream)
        throws IOException
    {
        StartDomainMsg message = (StartDomainMsg)msg;
        ByteBlock.writeString(message.getDomainName(), strings[1], outputStream);
    }

    public ManagerMsg restore(SessionContext context, long id, InputStream inputStream)
        throws IOException
    {
        // Reads the single string written by store and builds the message with the caller's
        // context and id.
        String domainName = ByteBlock.readString(inputStream, strings[1]);
        return new StartDomainMsg(context, id, domainName);
    }

    private static char[] toMaskedChars(String s)
    {
        char ac[] = s.toCharArray();
        // Single-character input is XORed with 0x1f; other lengths are returned unchanged.
        if(ac.length == 1)
            ac[0] ^= 0x1f;
        return ac;
    }

    // Reverses the XOR masking applied to the embedded string constants.
    private static String decode(char ac[])
    {
        for(int i = 0; i < ac.length; i++)
        {
            int key;
            // Index 6 gives 6 % 5 = 1 and key 84; index 4 takes the default 31.
            switch(i % 5)
            {
            case 0:
                key = 94;break;
            case 1:
                key = 84;break;
            case 2:
                key = 42;break;
            case 3:
                key = 41;break;
            default:
                key = 31;break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }

        return (new String(ac)).intern();
    }
}
