/*
 * Asks one service for its IP access rules and keeps the rules carried by the reply. execute
 * clears the old result, opens a session, registers the request and reply assemblers, then sends
 * the request with sendAndAwait. The reply class passed to sendAndAwait is resolved by name the
 * first time it is needed and kept in a static field that all instances share. getRules2 returns
 * null until a run of execute completes.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg$Assembler;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Creates a task to get the IP access rules of the specified service.
 */
public final class GetAccessRulesTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = {
        new GetAccessRulesMsg$Assembler(),
        new AccessRulesMsg$Assembler()
    };

    private final String serviceName;
    /**
     * Reset to null at the start of every execute and set only after a reply has been cast, so it
     * holds the latest complete result or null.
     */
    private IPAccessRule[] rules;

    public GetAccessRulesTask(EventContext eventContext, String serviceName) {
        super(eventContext);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public IPAccessRule[] getRules2() {
        return rules;
    }

    protected void execute() throws Exception {
        // Cleared first so that a run failing after this point leaves null instead of the rules
        // from an earlier run.
        rules = null;
        SessionContext sessionContext = createConnection();
        registerAssemblers(sessionContext, assemblers);
        // The result is cast to AccessRulesMsg, so a reply of another type throws
        // ClassCastException. lookupClass runs only while responseClass is still null, and its
        // result is stored there for later runs.
        AccessRulesMsg msg = (AccessRulesMsg) sendAndAwait(
            GetAccessRulesMsg.createOutgoing(sessionContext, serviceName), 
            responseClass == null ? (responseClass = lookupClass(lookupKey)) : responseClass 
        );
        rules = msg.getRules();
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
            // The ClassNotFoundException becomes the cause of a NoClassDefFoundError, which is an
            // Error, so callers that catch only Exception do not catch it.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // encoding/decoding methods
    private static char[] prepare(String s) {
        char[] c = s.toCharArray();
        // Only an input of exactly one character has that character XORed with 127; input of any
        // other length comes back as its char array unchanged.
        if (c.length == 1) {
            c[0] ^= 127;
        }
        return c;
    }

    private static String decode(char[] c) {
        int length = c.length;
        for (int i = 0; i < length; i++) {
            // Each char is XORed with a key chosen by its index mod 5 from 50, 115, 40, 77, 127;
            // index 7 gives 7 % 5 == 2, so the key is 40. intern then returns the pooled String
            // instance.
            c[i] ^= (i % 5 == 0 ? 50 : (i % 5 == 1 ? 115 : (i % 5 == 2 ? 40 : (i % 5 == 3 ? 77 : 127))));
        }
        return new String(c).intern();
    }

}
