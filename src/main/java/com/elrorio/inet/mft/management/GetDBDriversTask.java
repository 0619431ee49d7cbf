/*
 * Asks the manager for the list of available database drivers and keeps the list from the reply.
 * No service name is involved, so the constructor only passes on the event context. execute clears
 * the old list, opens a session, and registers the request and reply assemblers. It then calls
 * sendAndAwait with a reply class that is resolved once by name and cached statically. getDrivers2
 * returns null until a run completes.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DBDriversMsg;
import com.elrorio.inet.mft.management.messages.DBDriversMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg$Assembler;
import com.elrorio.util.event.EventContext;

/**
 * Creates a task to get a list of available database drivers.
 */
public final class GetDBDriversTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = {
        new GetDBDriversMsg$Assembler(),
        new DBDriversMsg$Assembler()
    };

    private String[] drivers;

    public GetDBDriversTask(EventContext eventContext) {
        super(eventContext);
    }

    public String[] getDrivers2() {
        return drivers;
    }

    protected void execute() throws Exception {
        // Cleared first, so a run that fails later leaves null and not the previous driver list.
        drivers = null;
        SessionContext sessionContext = createConnection();
        registerAssemblers(sessionContext, assemblers);
        // The cast to DBDriversMsg throws ClassCastException on any other reply type. The class
        // lookup happens only while responseClass is null.
        DBDriversMsg msg = (DBDriversMsg) sendAndAwait(
            GetDBDriversMsg.createOutgoing(sessionContext),
            responseClass == null ? (responseClass = lookupClass(lookupKey)) : responseClass
        );
        drivers = msg.getDrivers();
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
            // This wraps the checked ClassNotFoundException as the cause of a
            // NoClassDefFoundError.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // encoding/decoding methods
    private static char[] prepare(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            // Only a single-character input is XORed, with 5; input of any other length is left
            // unchanged.
            c[0] ^= 5;
        }
        return c;
    }

    private static String decode(char[] c) {
        int length = c.length;
        for (int i = 0; i < length; i++) {
            // Each char is XORed with a key taken from 59, 9, 59, 74, 5 by its index mod 5; index
            // 3 gives the key 74. The result is interned.
            c[i] ^= (i % 5 == 0 ? 59 : (i % 5 == 1 ? 9 : (i % 5 == 2 ? 59 : (i % 5 == 3 ? 74 : 5))));
        }
        return new String(c).intern();
    }

}
