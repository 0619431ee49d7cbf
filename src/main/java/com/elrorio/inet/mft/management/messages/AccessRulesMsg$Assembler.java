/*
 * Converts AccessRulesMsg to and from a stream under message type 91. store writes the message's
 * IPAccessRule array as one object through XmlObjectAssembler, and restore reads that one object
 * back and wraps it in a new message with the given context and id. getMessageClass loads the
 * message class by a decoded name on first use and caches it in AccessRulesMsg's static field,
 * which it shares with any other reader of that field.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.security.IPAccessRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AccessRulesMsg$Assembler
    implements ManagerMsgAssembler
{

    public int getMessageType()
    {
        return 91;
    }

    public Class getMessageClass()
    {
        // Loads only while the cached field is null; later calls return the stored Class.
        return AccessRulesMsg.accessRulesMsgClass == null ? AccessRulesMsg.accessRulesMsgClass = AccessRulesMsg.loadClass(className) : AccessRulesMsg.accessRulesMsgClass;
    }

    public void store(ManagerMsg msg, OutputStream o)
        throws IOException
    {
        // The cast throws ClassCastException if a message of another type is passed in.
        XmlObjectAssembler.store((IPAccessRule[])((AccessRulesMsg)msg).getRules(), o);
    }

    public ManagerMsg restore(SessionContext context, long msgId, InputStream i)
        throws IOException
    {
        // Reads exactly the single object that store writes, so the two methods must stay in step.
        IPAccessRule rules[] = (IPAccessRule[])(IPAccessRule[])XmlObjectAssembler.restore(i);
        return new AccessRulesMsg(context, msgId, rules);
    }

    // Single-char strings get an extra XOR on their only char
    private static char[] toScrambledChars(String s)
    {
        char a[] = s.toCharArray();
        if(a.length == 1)
            a[0] = (char)(a[0] ^ '\b');
        return a;
    }

    // Decodes in place: each char is XORed with a key cycling over five values
    private static String unscramble(char a[])
    {
        // The key depends on i % 5, so position 6 uses the same key as position 1.
        for(int i = 0, len = a.length; i < len; i++)
            a[i] = (char)(a[i] ^ (char)(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? '\b' : '2' : '+' : 'X' : 'A'));

        return new String(a).intern();
    }

    private static final String className;
    static 
    { 
        // Decoded once when the class loads; getMessageClass passes it to
        // AccessRulesMsg.loadClass.
        className = unscramble(toScrambledChars(""));
    }
}
