/*
 * Keeps the server's list of database driver class names in memory, loads it from a data source at
 * startup, and serves it to management sessions. The constructor reads the stored list, checks it
 * leniently and registers the service on the shared event context. Each new session then gets its
 * own bindings and message assemblers. Get requests and string-array events return the current
 * list. Set requests run under the object lock: they check the new list strictly, write it back,
 * swap it in, broadcast it and answer the session.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DBDriversMsg;
import com.elrorio.inet.mft.management.messages.DBDriversMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg$Handler;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataSource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class DBDriversService extends ManagerRequestHandler implements SessionEventHandler, StringArrayEventHandler, GetDBDriversMsg$Handler, SetDBDriversMsg$Handler {

    /**
     * Shared by all instances and registered on every new session, so each session can decode and
     * encode the get, reply and set driver messages.
     */
    private static final ManagerMsgAssembler[] messageAssemblers = { new GetDBDriversMsg$Assembler(), new DBDriversMsg$Assembler(), new SetDBDriversMsg$Assembler() };
    /**
     * The same encoding is used for reading and writing, so a list written by writeDrivers reads
     * back line for line.
     */
    private static final String charset = decode(prepare(""));

    private final DataSource dataSource;
    /**
     * Replaced as a whole array, never edited in place, so readers on other threads see either the
     * old list or the new one.
     */
    private String[] drivers;

    public DBDriversService(EventContext eventContext, DataSource dataSource) {
        super(eventContext);
        Assert.notNull(dataSource);
        this.dataSource = dataSource;
        // A failed read or check at startup leaves the service running with an empty list instead
        // of failing construction.
        try {
            drivers = readDrivers();
            verifyDrivers(drivers, true);
        } catch (Exception e) {
            logger.log(Level.WARNING, decode(prepare("")), e);
            drivers = new String[0];
        }
        logger.log(Level.INFO, decode(prepare("")));

        this.eventContext.bind(classForName(decode(prepare(""))), this);
        this.eventContext.bind(classForName(decode(prepare(""))), this);
    }

    /**
     * Called once per new session: it binds this object on that session's context and registers
     * the message assemblers there.
     */
    public void handle(ContextEvent2 newClientEvent) {
        SessionContext context = newClientEvent.getClient();
        context.bind(classForName(decode(prepare(""))), this);
        context.bind(classForName(decode(prepare(""))), this);
        registerAssemblers(context, messageAssemblers);
    }

    public void handleEvent(StringArrayEvent request) {
        request.setNames(drivers);
    }

    public void handle(GetDBDriversMsg request) {
        new DBDriversMsg(request.getSession(), request.getId(), drivers).send();
        request.setHandled();
    }

    /**
     * Runs steps in this order: check, write, swap in memory, broadcast, reply OK. The stored list
     * is replaced only after the write returns, so a rejected name or a failed write keeps the old
     * list. Every outcome, including errors, marks the request handled.
     */
    public synchronized void handle(SetDBDriversMsg request) {
        String[] drivers = request.getDrivers();
        try {
            verifyDrivers(drivers, false);
            writeDrivers(drivers);
            this.drivers = drivers;
            new DriversWriter(eventContext, this.drivers).dispatch();
            sendOk(request.getSession(), request.getId());
        } catch (Throwable e) {
            sendError(request.getSession(), request.getId(), decode(prepare("")), e);
        } finally {
            request.setHandled();
        }
    }

    /**
     * Writes one name per line with no trailing line break, so ["a","b"] becomes "a", a line
     * separator, then "b". An empty array yields empty output.
     */
    private void writeDrivers(String[] drivers) throws IOException {
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(dataSource.getOutputStream(), charset));
        try {
            for (int i = 0; i < drivers.length; i++) {
                if (i > 0) {
                    out.newLine();
                }
                out.write(drivers[i]);
            }
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * Every line becomes one entry, blank lines included, in file order.
     */
    private String[] readDrivers() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(dataSource.getInputStream(), charset));
        List list = new ArrayList();
        try {
            String line;
            while ((line = in.readLine()) != null) {
                list.add(line);
            }
            return (String[])(String[])list.toArray(new String[list.size()]);
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * Loads each name with Class.forName, which also runs the class's static initializer. At
     * startup a missing class is only logged and the loop goes on. Otherwise the first missing
     * class is logged and rethrown, which stops the set request before anything is written.
     */
    private void verifyDrivers(String[] drivers, boolean onStart) throws ClassNotFoundException {
        for (int i = 0; i < drivers.length; i++) {
            try {
                Class.forName(drivers[i]);
            } catch (ClassNotFoundException e) {
                logger.log(Level.WARNING, decode(prepare("")), e);
                if (!onStart) {
                    throw e;
                }
            }
        }
    }

    // Resolves a class by name, failing like a missing class literal would.
    private static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Rethrows as an unchecked error so callers in constructors need no checked-exception
            // handling.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character array gets this extra XOR before the per-index key is applied.
        if (chars.length == 1) {
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters. For example, index 7 gives 7 % 5 = 2, so key
            // 8.
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
