/*
 * Asks one service for its accounts and their quotas and keeps both from a single reply. execute
 * clears both results, opens a session, and registers the request and reply assemblers. It then
 * sends the request with sendAndAwait, passing a reply class that is looked up by name once and
 * cached in a static field shared by all instances. Both getters return null until a run of
 * execute completes.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.AccountsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg$Assembler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Map;

/**
 * Creates a task to get the accounts and corresponding quotas.
 */
public final class GetAccountsTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = {
        new GetAccountsMsg$Assembler(),
        new AccountsMsg$Assembler()
    };

    private final String serviceName;
    private Account[] accounts;
    private Map quotas;

    public GetAccountsTask(EventContext eventContext, String serviceName) {
        super(eventContext);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public Account[] getAccounts() {
        return accounts;
    }

    public Map getQuotas() {
        return quotas;
    }

    protected void execute() throws Exception {
        // Both fields are cleared before any work, so a failed run leaves them null and not mixed
        // with results from an earlier run.
        accounts = null;
        quotas = null;
        SessionContext sessionContext = createConnection();
        registerAssemblers(sessionContext, assemblers);
        // The reply is cast to AccountsMsg, so any other type throws ClassCastException. The class
        // argument is resolved only while responseClass is null and is reused after that.
        AccountsMsg msg = (AccountsMsg) sendAndAwait(
            GetAccountsMsg.createOutgoing(sessionContext, serviceName),
            responseClass == null ? (responseClass = lookupClass(lookupKey)) : responseClass
        );
        // accounts and quotas come from the same reply message, so they always describe the same
        // run.
        accounts = msg.getAccounts();
        quotas = msg.getQuotas();
    }

    // cached class which is looked up once (first run)
    static Class responseClass;

    // encoded copy of lookup key
    private static final String lookupKey = decode(prepare(""));

    // lookup specified class via Class.forName
    static Class lookupClass(String key) {
        try {
            return Class.forName(key);
        }
        catch (java.lang.ClassNotFoundException e) {
            // The ClassNotFoundException becomes the cause of a NoClassDefFoundError, an Error
            // that passes through handlers catching only Exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // encoding/decoding methods
    private static char[] prepare(String s) {
        char[] c = s.toCharArray();
        // Only a one-character input is changed, by XOR with 4; input of any other length is
        // returned as is.
        if (c.length == 1) {
            c[0] ^= 4;
        }
        return c;
    }

    private static String decode(char[] c) {
        int length = c.length;
        for (int i = 0; i < length; i++) {
            // Each char is XORed with a key taken from 105, 92, 62, 94, 4 by its index mod 5;
            // index 6 gives 6 % 5 == 1, so the key is 92. The result is interned.
            c[i] ^= (i % 5 == 0 ? 105 : (i % 5 == 1 ? 92 : (i % 5 == 2 ? 62 : (i % 5 == 3 ? 94 : 4))));
        }
        return new String(c).intern();
    }

}
