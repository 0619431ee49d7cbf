/*
 * Converts GetLicenseMsg to and from the stream for a message with no body: store only checks the
 * message's class, and restore builds the message from the context and id. getMessageClass
 * resolves the class on first use and caches it in GetLicenseMsg.cachedClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetLicenseMsg$Assembler
        implements ManagerMsgAssembler
{


    /**
     * Unlike the other assemblers, index 0 is the class name for loadClass and index 1 is the
     * message for the class check.
     */
    private static final String[] strings = {unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))};


    public int getMessageType()
    {
        // A constant code for this message kind; both peers must use the same value.
        return 16;
    }


    public Class getMessageClass()
    {
        // Only the first call loads the class, and later calls reuse the cached field.
        return (GetLicenseMsg.cachedClass == null)
                ? (GetLicenseMsg.cachedClass = GetLicenseMsg.loadClass( strings[0] ))
                : GetLicenseMsg.cachedClass;
    }


    public void store( ManagerMsg managerMsg, OutputStream output )
            throws IOException
    {
       // Compares exact classes, so even a subclass fails; no bytes are written.
       Assert.areEqual( getMessageClass(), managerMsg.getClass(), strings[1] );
    }


    public ManagerMsg restore( SessionContext ctx, long id, InputStream input )
            throws IOException
    {
        // Reads nothing from the input, which matches store writing nothing.
        return new GetLicenseMsg( ctx, id );
    }



    /**
     * XORs the character with a fixed value only when the input is exactly one character long.
     */
    private static char[] toMaskedChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x67;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String unmask(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
