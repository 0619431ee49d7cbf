/*
 * Defines a request message with no fields beyond its session and id. createOutgoing gets a new id
 * by firing a GetIdRequest on the session. The assembler's restore calls the constructor directly
 * with an id it already has. accept casts the handler to GetWebConfigurationMsg$Handler and calls
 * handle, so a handler of another type fails with ClassCastException. The static messageClass
 * field is the cache that the assembler fills through loadClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetWebConfigurationMsg extends ManagerMsg
{

    // Lazily resolved class reference, cached for the assembler
    static Class messageClass;

    private static final String[] strings = {
        decode(prepare("")),
        decode(prepare(""))
    };

    public static GetWebConfigurationMsg createOutgoing(SessionContext sessionContext)
    {
        // The id is whatever the fired GetIdRequest returns. A second call fires a second request.
        return new GetWebConfigurationMsg(sessionContext, (new GetIdRequest(sessionContext)).fire().getId());
    }

    public GetWebConfigurationMsg(SessionContext sessionContext, long id)
    {
        super(sessionContext, id);
    }

    public String getName()
    {
        // The name is the first decoded constant, fixed when the class loads.
        return strings[0];
    }

    public String getParametersString()
    {
        // The result is strings[1] followed by the decimal text of the inherited id.
        return (new StringBuffer()).append(strings[1]).append(id).toString();
    }

    protected void accept(EventHandler eventHandler)
    {
        ((GetWebConfigurationMsg$Handler)eventHandler).handle(this);
    }

    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is turned into an Error that carries the ClassNotFoundException as
            // its cause, so callers need no checked catch.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-masked string constants
    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    private static String decode(char[] chars)
    {
        // The keys repeat every five positions. Index 0 uses the case 0 key and index 5 uses it
        // again.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
