/*
 * Defines a message with no fields beyond its session and id. createOutgoing takes a new id from a
 * fired GetIdRequest, while restore uses the constructor with an id it already has. accept casts
 * the handler to HeartBeatMsg$Handler and calls handle. The static messageClass field is the cache
 * that the assembler fills through loadClass. The string indices are swapped here: getName returns
 * strings[1] and getParametersString starts with strings[0].
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class HeartBeatMsg extends ManagerMsg
{

    // Lazily resolved class reference, cached for the assembler
    static Class messageClass;

    private static final String[] strings = {
        decode(prepare("")),
        decode(prepare(""))
    };

    public static HeartBeatMsg createOutgoing(SessionContext sessionContext)
    {
        // Each call fires its own GetIdRequest, so each outgoing message gets the id that request
        // returns.
        return new HeartBeatMsg(sessionContext, (new GetIdRequest(sessionContext)).fire().getId());
    }

    public HeartBeatMsg(SessionContext sessionContext, long id)
    {
        super(sessionContext, id);
    }

    public String getName()
    {
        // Uses the second decoded constant. Other messages in this package use the first constant
        // for their name.
        return strings[1];
    }

    public String getParametersString()
    {
        // Returns strings[0] followed by the decimal text of id.
        return (new StringBuffer()).append(strings[0]).append(id).toString();
    }

    protected void accept(EventHandler eventHandler)
    {
        ((HeartBeatMsg$Handler)eventHandler).handle(this);
    }

    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrows as NoClassDefFoundError, with the ClassNotFoundException attached as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-masked string constants
    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    private static String decode(char[] chars)
    {
        // The key cycles with index mod 5, so indices 1 and 6 share a key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
