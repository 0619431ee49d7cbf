/*
 * A request that carries a non-null domain name and a line count of zero or more, along with the
 * session context and id from ManagerMsg. createOutgoing gets a new id by firing a GetIdRequest,
 * while restore calls the public constructor with an id read elsewhere. accept hands the message
 * to a GetLogMsg$Handler, and loadClass and cachedClass support the assembler's lazy class lookup.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetLogMsg extends ManagerMsg {


    private final String domainName;
    private final int lines;

    /**
     * Null until GetLogMsg$Assembler.getMessageClass first assigns the loaded class here.
     */
    static Class cachedClass;

    /**
     * Five decoded strings: index 0 is the name, index 1 the message for the line-count check, and
     * indexes 3, 4 and 2 are the separators that come before the id, the domain and the count in
     * getParametersString.
     */
    private static final String[] strings = {unmask(toMaskedChars("")),
            unmask(toMaskedChars("")), unmask(toMaskedChars("")),
            unmask(toMaskedChars("")), unmask(toMaskedChars(""))};


    public static GetLogMsg createOutgoing( SessionContext ctx, String domainName, int lines )
    {
        // Firing a GetIdRequest on the same context gives each outgoing message its own id before
        // the fields are checked.
        return new GetLogMsg( ctx, new GetIdRequest( ctx ).fire().getId(), domainName, lines );
    }


    public GetLogMsg( SessionContext ctx, long id, String domainName, int lines )
    {
        super( ctx, id );
        // The domain name is checked before it is stored, so the final field is meant never to
        // hold null.
        Assert.notNull( domainName );

        this.domainName = domainName;

        // The int is widened to long for the comparison, so 0 passes and -1 fails.
        Assert.greaterOrEqual( lines, 0L, strings[1] );
        this.lines = lines;
    }


    public String getDomainName()
    {
        return domainName;
    }


    public int getLines()
    {
        return lines;
    }


    public String getName()
    {
        return strings[0];
    }


    public String getParametersString()
    {
        // The output is built in the order id, domain, count, each after its separator; for
        // example, id 7, domain d and 50 lines give strings[3], 7, strings[4], d, strings[2], 50.
        return new StringBuffer().append( strings[3] ).append( id ).append( strings[4] ).
                append( domainName ).append( strings[2] ).append( lines ).toString();
    }


    /**
     * The cast means a handler that does not implement GetLogMsg$Handler throws
     * ClassCastException.
     */
    protected void accept( EventHandler handler )
    {
        ((GetLogMsg$Handler) handler).handle( this );
    }



    static Class loadClass( String name )
    {
        try
        {
            return Class.forName( name );
        }
        catch ( ClassNotFoundException e )
        {
            // Wraps the checked exception in an unchecked NoClassDefFoundError and keeps the
            // original as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( e );
        }
    }



    /**
     * XORs the character with a fixed value only for a one-character input, before unmask applies
     * its five-step key.
     */
    private static char[] toMaskedChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0xa;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String unmask(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
