/*
 * A message with no parameters beyond the session context and the id held by ManagerMsg.
 * createOutgoing gets the id by firing a GetIdRequest, while restore calls the public constructor
 * with an id it is given. accept hands the message to a GetLicenseMsg$Handler, and loadClass and
 * cachedClass support the assembler's lazy class lookup.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetLicenseMsg extends ManagerMsg {

    /**
     * Null until GetLicenseMsg$Assembler.getMessageClass first assigns the loaded class here.
     */
    static Class cachedClass;

    /**
     * Index 0 is returned by getName, and index 1 comes before the id in getParametersString.
     */
    private static final String[] strings = {unmask(toMaskedChars("")), unmask(toMaskedChars(""))};

    public static GetLicenseMsg createOutgoing( SessionContext ctx )
    {
        // Firing a GetIdRequest on the same context provides the id for each outgoing message.
        return new GetLicenseMsg( ctx, new GetIdRequest( ctx ).fire().getId() );
    }

    public GetLicenseMsg(SessionContext ctx, long id) {
        super( ctx, id );
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The fixed prefix is followed by the decimal id, since the message has no other fields.
        return new StringBuffer().append( strings[1] ).append( id ).toString();
    }

    /**
     * The cast means a handler that does not implement GetLicenseMsg$Handler throws
     * ClassCastException.
     */
    protected void accept( EventHandler handler )
    {
        (( GetLicenseMsg$Handler) handler).handle( this );
    }



    static Class loadClass( String name )
    {
        try
        {
            return Class.forName( name );
        }
        catch ( ClassNotFoundException e )
        {
            // Wraps the checked exception in an unchecked NoClassDefFoundError and keeps it as the
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( e );
        }
    }



    /**
     * XORs the character with a fixed value only for a one-character input.
     */
    private static char[] toMaskedChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x77;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String unmask(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
