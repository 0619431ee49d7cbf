/*
 * Asks the manager for its default configurations and keeps the array from the reply. execute
 * clears the old result, opens a session, and registers the request assembler and the reply's
 * nested Assembler. It then calls sendAndAwait with a reply class that is looked up by name on
 * first use and stored in a static field shared by every instance. getConfigurations2 returns null
 * until a run finishes.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg$Assembler;
import com.elrorio.util.event.EventContext;

/**
 * Creates a task to get a list of default configurations.
 */
public final class GetDefaultConfigurationsTask extends ManagerTask {

    /**
     * The reply assembler here is DefaultConfigurationsMsg's nested Assembler class; the request
     * assembler is a top-level class.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new GetDefaultConfigurationsMsg$Assembler(),
        new DefaultConfigurationsMsg.Assembler()
    };

    private Configuration[] configurations;

    public GetDefaultConfigurationsTask(EventContext eventContext) {
        super(eventContext);
    }

    public Configuration[] getConfigurations2() {
        return configurations;
    }

    protected void execute() throws Exception {
        // Cleared before anything else, so an exception later in the run leaves null and not stale
        // configurations.
        configurations = null;
        SessionContext sessionContext = createConnection();
        registerAssemblers(sessionContext, assemblers);
        // The result is cast to DefaultConfigurationsMsg, so a reply of another type throws
        // ClassCastException. responseClass is filled on the first run and reused afterwards.
        DefaultConfigurationsMsg msg = (DefaultConfigurationsMsg) sendAndAwait(
            GetDefaultConfigurationsMsg.createOutgoing(sessionContext),
            responseClass == null ? (responseClass = lookupClass(lookupKey)) : responseClass
        );
        configurations = msg.getConfigurations();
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
            // A missing class surfaces as a NoClassDefFoundError whose cause is the original
            // ClassNotFoundException.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // encoding/decoding methods
    private static char[] prepare(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            // Only a one-character input has its character XORed with 43; input of any other
            // length is returned unchanged.
            c[0] ^= 43;
        }
        return c;
    }

    private static String decode(char[] c) {
        int length = c.length;
        for (int i = 0; i < length; i++) {
            // Each char is XORed with a key chosen from 29, 69, 43, 60, 43 by its index mod 5;
            // index 4 gives the key 43. The result is interned.
            c[i] ^= (i % 5 == 0 ? 29 : (i % 5 == 1 ? 69 : (i % 5 == 2 ? 43 : (i % 5 == 3 ? 60 : 43))));
        }
        return new String(c).intern();
    }

}
