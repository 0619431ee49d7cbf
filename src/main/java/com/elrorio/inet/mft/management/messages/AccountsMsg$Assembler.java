/*
 * Converts AccountsMsg to and from a stream under message type 41. store writes two objects in a
 * fixed order, the Account array and then the quota map, and restore reads them back in that same
 * order to build the new message. getMessageClass loads the message class by a decoded name on
 * first use and caches it in AccountsMsg's static field.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Account;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class AccountsMsg$Assembler
    implements ManagerMsgAssembler
{

    public int getMessageType()
    {
        return 41;
    }

    public Class getMessageClass()
    {
        // Loads only while the cached field is null; later calls reuse the stored Class.
        return AccountsMsg.accountsMsgClass == null ? AccountsMsg.accountsMsgClass = AccountsMsg.loadClass(className) : AccountsMsg.accountsMsgClass;
    }

    public void store(ManagerMsg msg, OutputStream o)
        throws IOException
    {
        AccountsMsg accountsMsg = (AccountsMsg)msg;
        // Written first; restore depends on the accounts preceding the quotas.
        XmlObjectAssembler.store((Account[])accountsMsg.getAccounts(), o);
        XmlObjectAssembler.store((Map)accountsMsg.getQuotas(), o);
    }

    public ManagerMsg restore(SessionContext context, long msgId, InputStream i)
        throws IOException
    {
        // Reading in any other order than store wrote would hand the wrong object to each cast and
        // fail with ClassCastException.
        Account accounts[] = (Account[])(Account[])XmlObjectAssembler.restore(i);
        Map quotas = (Map)XmlObjectAssembler.restore(i);
        return new AccountsMsg(context, msgId, accounts, quotas);
    }

    // Single-char strings get an extra XOR on their only char
    private static char[] toScrambledChars(String s)
    {
        char a[] = s.toCharArray();
        if(a.length == 1)
            a[0] = (char)(a[0] ^ '(');
        return a;
    }

    // Decodes in place: each char is XORed with a key cycling over five values
    private static String unscramble(char a[])
    {
        // The key depends on i % 5, so position 8 uses the same key as position 3.
        for(int i = 0, len = a.length; i < len; i++)
            a[i] = (char)(a[i] ^ ((char)(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? '(' : 'W' : 'd' : '[' : '\004')));

        return new String(a).intern();
    }

    private static final String className;
    static
    {
        // Decoded once at class load for use by getMessageClass.
        className = unscramble(toScrambledChars(""));
    }
}
