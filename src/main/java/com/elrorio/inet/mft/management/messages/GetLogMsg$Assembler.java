/*
 * Converts GetLogMsg to and from the stream with two body fields in a fixed order: the domain name
 * as a labelled string, then the line count as a long. restore must read them in the same order as
 * store writes them. getMessageClass resolves the message class on first use and caches it in
 * GetLogMsg.cachedClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.LongCodec;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetLogMsg$Assembler
        implements ManagerMsgAssembler
{


    /**
     * Index 0 labels the domain-name string in both store and restore, and index 1 is the class
     * name passed to loadClass.
     */
    private static final String[] strings = {unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))};


    public int getMessageType()
    {
        // A constant code for this message kind; both peers must use the same value.
        return 70;
    }


    public Class getMessageClass()
    {
        return (GetLogMsg.cachedClass == null)
                ? (GetLogMsg.cachedClass = GetLogMsg.loadClass( strings[1] ))
                : GetLogMsg.cachedClass;
    }


    public void store( ManagerMsg managerMsg, OutputStream output )
            throws IOException
    {
        // The cast has no type check, so any other ManagerMsg subclass throws ClassCastException.
        GetLogMsg getLogMsg = ( GetLogMsg ) managerMsg;
        ByteBlock.writeString( getLogMsg.getDomainName(), strings[0], output );
        // The int count is widened to long for the codec, so a count of 200 is written as the long
        // 200.
        LongCodec.writeLong( ( long ) getLogMsg.getLines(), output );
    }


    public ManagerMsg restore( SessionContext ctx, long id, InputStream input )
            throws IOException
    {
        // The domain name must be read before the count because store writes it first.
        String domainName = ByteBlock.readString( input, strings[0] );
        // Narrows the long back to int, so a value outside the int range would be truncated; the
        // constructor then rejects negative results.
        int lines = ( int ) LongCodec.readLong( input );
        return new GetLogMsg( ctx, id, domainName, lines );
    }



    /**
     * XORs the character with a fixed value only when the input has exactly one character.
     */
    private static char[] toMaskedChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0xd;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String unmask(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
