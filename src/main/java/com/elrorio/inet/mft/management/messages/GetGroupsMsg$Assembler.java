/*
 * Converts GetGroupsMsg objects to and from a byte stream, with the domain name as the only body
 * field. getMessageClass resolves the message class on first use and caches it in
 * GetGroupsMsg.cachedClass. store writes the domain string, and restore reads it back and builds a
 * new message from the caller's context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetGroupsMsg$Assembler
        implements ManagerMsgAssembler
{


    /**
     * Built once when the class loads: index 0 labels the domain-name string in both store and
     * restore, and index 1 is the class name passed to loadClass.
     */
    private static final String[] strings = {unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))};


    public int getMessageType()
    {
        // A constant code for this message kind; both peers must use the same value.
        return 50;
    }


    public Class getMessageClass()
    {
        // The first call loads the class by name and assigns it to the shared cache field, and
        // later calls return the cached Class without loading again.
        return (GetGroupsMsg.cachedClass == null)
                ? (GetGroupsMsg.cachedClass = GetGroupsMsg.loadClass( strings[1] ))
                : GetGroupsMsg.cachedClass;
    }


    public void store( ManagerMsg managerMsg, OutputStream output )
            throws IOException
    {
        // The cast has no type check, so any other ManagerMsg subclass throws ClassCastException
        // here.
        ByteBlock.writeString( (( GetGroupsMsg) managerMsg ).getDomainName(),
                strings[0], output );
    }


    public ManagerMsg restore( SessionContext ctx, long id, InputStream input )
            throws IOException
    {
        // Uses the same label as store so the read matches the write; the id comes from the
        // caller, not from this stream.
        String domainName = ByteBlock.readString( input,strings[0] );
        return new GetGroupsMsg( ctx, id, domainName );
    }



    /**
     * Converts the input to a char array, and XORs the character with a fixed value only when
     * there is exactly one, before unmask applies its key.
     */
    private static char[] toMaskedChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x69;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String unmask(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
