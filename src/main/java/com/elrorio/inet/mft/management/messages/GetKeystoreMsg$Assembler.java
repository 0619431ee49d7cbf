/*
 * Converts GetKeystoreMsg to and from the stream for a message with no body: store writes nothing,
 * and restore builds the message from the context and id alone. getMessageClass resolves the class
 * on first use through GetKeystoreMsg.loadClass and caches it in GetKeystoreMsg.cachedClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetKeystoreMsg$Assembler
        implements ManagerMsgAssembler
{


    /**
     * Index 0 is the message for the class check in store, and index 1 is the class name given to
     * loadClass.
     */
    private static final String[] strings = {unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))};


    public int getMessageType()
    {
        // A constant code for this message kind; both peers must use the same value.
        return 13;
    }


    public Class getMessageClass()
    {
        // Only the first call loads the class, and later calls reuse the cached field.
        return (GetKeystoreMsg.cachedClass == null)
                ? (GetKeystoreMsg.cachedClass = GetKeystoreMsg.loadClass( strings[1] ))
                : GetKeystoreMsg.cachedClass;
    }


    public void store( ManagerMsg managerMsg, OutputStream output )
            throws IOException
    {
        // Compares exact classes with getClass, so a subclass of GetKeystoreMsg also fails the
        // check; nothing is written to the output.
        Assert.areEqual( getMessageClass(), managerMsg.getClass(), strings[0] );
    }


    public ManagerMsg restore( SessionContext ctx, long id, InputStream input )
            throws IOException
    {
        // Reads no bytes from the input, which matches store writing none.
        return new GetKeystoreMsg( ctx, id );
    }



    /**
     * XORs the single character with a fixed value only when the input has exactly one character;
     * longer or empty inputs pass through unchanged.
     */
    private static char[] toMaskedChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x38;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String unmask(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
