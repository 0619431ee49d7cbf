/*
 * A message that carries a non-null domain name along with the session context and id that
 * ManagerMsg holds. createOutgoing gets a new id by firing a GetIdRequest, while the public
 * constructor takes an id directly, as the assembler's restore does. accept hands the message to a
 * GetGroupsMsg$Handler, and loadClass and cachedClass support the assembler's lazy class lookup.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetGroupsMsg extends ManagerMsg {


    private final String domainName;

    /**
     * Null until the assembler's getMessageClass first stores the loaded class here, and read by
     * later calls.
     */
    static Class cachedClass;

    /**
     * Index 1 is returned as the message name, and index 0 comes before the id in
     * getParametersString.
     */
    private static final String[] strings = {unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))};


    public static GetGroupsMsg createOutgoing( SessionContext ctx, String domainName )
    {
        // The id comes from firing a GetIdRequest on the same context, so every outgoing message
        // gets its id from that request.
        return new GetGroupsMsg( ctx, new GetIdRequest( ctx ).fire().getId(), domainName );
    }


    public GetGroupsMsg( SessionContext ctx, long id, String domainName )
    {
        super( ctx, id );
        // Checks the domain name before it is stored, so the final field is meant never to hold
        // null.
        Assert.notNull( domainName );

        this.domainName = domainName;
    }


    public String getDomainName()
    {
        return domainName;
    }


    public String getName()
    {
        return strings[1];
    }


    public String getParametersString()
    {
        // Only the id is included, so two messages with different domain names give the same
        // parameter text when their ids match.
        return new StringBuffer().append( strings[0] ).append( id ).toString();
    }


    /**
     * The cast means a handler that does not implement GetGroupsMsg$Handler throws
     * ClassCastException.
     */
    protected void accept( EventHandler handler )
    {
        ((GetGroupsMsg$Handler) handler).handle( this );
    }



    static Class loadClass( String name )
    {
        try
        {
            return Class.forName( name );
        }
        catch ( ClassNotFoundException e )
        {
            // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
            // keeps the original as its cause, so getMessageClass need not declare it.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( e );
        }
    }



    private static char[] toMaskedChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x3e;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String unmask(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
