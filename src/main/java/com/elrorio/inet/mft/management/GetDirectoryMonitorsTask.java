/*
 * Asks one service for its directory monitors and keeps the monitors from the reply. The
 * constructor checks the service name with Assert.notNull. execute clears the old result, opens a
 * session, and registers both assemblers. It then waits on sendAndAwait with a reply class that is
 * resolved once by name and cached in a static field. getMonitors returns null until a run
 * completes.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg$Assembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Creates a task to get the directory monitors of the specified service.
 */
public final class GetDirectoryMonitorsTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = {
        new GetDirectoryMonitorsMsg$Assembler(),
        new DirectoryMonitorsMsg$Assembler()
    };

    private final String serviceName;
    private DirectoryMonitor[] monitors;

    public GetDirectoryMonitorsTask(EventContext eventContext, String serviceName) {
        super(eventContext);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    protected void execute() throws Exception {
        // Reset at the start, so a failed run leaves null instead of the monitors from an earlier
        // run.
        monitors = null;
        SessionContext sessionContext = createConnection();
        registerAssemblers(sessionContext, assemblers);
        // A reply that is not a DirectoryMonitorsMsg makes this cast throw ClassCastException.
        // lookupClass runs only while responseClass is null.
        DirectoryMonitorsMsg msg = (DirectoryMonitorsMsg) sendAndAwait(
            GetDirectoryMonitorsMsg.createOutgoing(sessionContext, serviceName), 
            responseClass == null ? (responseClass = lookupClass(lookupKey)) : responseClass 
        );
        monitors = msg.getMonitors();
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
            // The ClassNotFoundException is kept as the cause of a NoClassDefFoundError, which is
            // an Error, so handlers that catch only Exception do not stop it.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // encoding/decoding methods
    private static char[] prepare(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            // Only an input of exactly one character is changed, by XOR with 67.
            c[0] ^= 67;
        }
        return c;
    }

    private static String decode(char[] c) {
        int length = c.length;
        for (int i = 0; i < length; i++) {
            // Each char is XORed with a key taken from 94, 90, 43, 52, 67 by its index mod 5;
            // index 5 gives 5 % 5 == 0, so the key is 94. The result is interned.
            c[i] ^= (i % 5 == 0 ? 94 : (i % 5 == 1 ? 90 : (i % 5 == 2 ? 43 : (i % 5 == 3 ? 52 : 67))));
        }
        return new String(c).intern();
    }

}
