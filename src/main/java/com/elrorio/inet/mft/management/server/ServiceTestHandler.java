/*
 * Handles the management requests that test a service configuration before it is used. The
 * constructor registers the handler in the event context. When a session starts,
 * handle(ContextEvent2) binds four message types to it on that session and registers their
 * assemblers. Each authentication, datastore or log test builds a throwaway Domain, configures it
 * through runServiceTest, starts it, fires one probe event and replies OK or error. The domain is
 * destroyed and the message marked handled on every path. The resource test creates a resource and
 * closes it at once, with no Domain. Reply texts and class names come from the strings table,
 * which static initialization fills before any instance exists.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.DefaultException;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.ValueEvent2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.ErrorEvent2;
import com.elrorio.inet.mft.audit.logging.ExceptionEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.TestResourceMsg;
import com.elrorio.inet.mft.management.messages.TestResourceMsg$Handler;
import com.elrorio.inet.mft.management.messages.TestResourceMsg$Assembler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.CreateResourceRequest;

import java.util.logging.Level;

public class ServiceTestHandler extends ManagerRequestHandler implements SessionEventHandler, TestAuthenticationServiceMsg$Handler, TestDatastoreServiceMsg$Handler, TestLogServiceMsg$Handler, TestResourceMsg$Handler {

    /**
     * logger and eventContext are inherited from ManagerRequestHandler. The handler is bound in
     * the context under the class resolved from strings[9], which is cached in cachedClass1 after
     * the first lookup.
     */
    public ServiceTestHandler(EventContext context) {
        super(context);
        logger.log(Level.INFO, strings[8]);
        eventContext.bind(cachedClass1 == null ? (cachedClass1 = loadClass(strings[9])) : cachedClass1, this);
    }

    /**
     * Runs per session. It binds this one shared handler for four message classes on that session,
     * then registers the matching assemblers so the session can decode those messages.
     */
    public void handle(ContextEvent2 contextEvent2) {
        SessionContext sessionContext = contextEvent2.getClient();
        sessionContext.bind(cachedClass2 == null ? (cachedClass2 = loadClass(strings[3])) : cachedClass2, this);
        sessionContext.bind(cachedClass3 == null ? (cachedClass3 = loadClass(strings[2])) : cachedClass3, this);
        sessionContext.bind(cachedClass4 == null ? (cachedClass4 = loadClass(strings[0])) : cachedClass4, this);
        sessionContext.bind(cachedClass5 == null ? (cachedClass5 = loadClass(strings[1])) : cachedClass5, this);
        registerAssemblers(sessionContext, assemblers);
    }

    /**
     * Each test gets its own Domain with empty names, so nothing it configures reaches a real
     * domain.
     */
    public void handle(TestAuthenticationServiceMsg msg) {
        Domain domain = new Domain("", "");

        try {
            runServiceTest(domain, msg.getDescriptor());

            domain.start();
            try {
                new ValueEvent2(domain, msg.getLogin(), msg.getPassword(), false).dispatch();
                sendOk(msg.getSession(), msg.getId());
            } catch (DefaultException ignore) {
                sendError(msg.getSession(), msg.getId(), strings[10], "");
            }
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[6], e);
            sendError(msg.getSession(), msg.getId(), strings[4], e);
        } finally {
            // The finally block runs even if runServiceTest or start throws, so the domain is
            // always destroyed and the message always marked handled.
            domain.destroy();
            msg.setHandled();
        }
    }

    public void handle(TestDatastoreServiceMsg msg) {
        Domain domain = new Domain("", "");

        try {
            runServiceTest(domain, msg.getDescriptor());


            domain.start();

            // A HandleException from the probe or earlier steps is answered with strings[7]. Any
            // other throwable is logged at WARNING and answered with strings[4].
            new ErrorEvent2(domain).dispatch();
            sendOk(msg.getSession(), msg.getId());
        } catch (HandleException e) {
            sendError(msg.getSession(), msg.getId(), strings[7], e);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[6], e);
            sendError(msg.getSession(), msg.getId(), strings[4], e);
        } finally {
            domain.destroy();
            msg.setHandled();
        }
    }

    public void handle(TestLogServiceMsg msg) {
        Domain domain = new Domain("", "");

        try {
            runServiceTest(domain, msg.getDescriptor());

            domain.start();
            // A HandleException is answered with strings[5]. Everything else falls to the logged
            // strings[4] reply, as in the other domain tests.
            new ExceptionEvent(domain).dispatchAndRethrow();
            sendOk(msg.getSession(), msg.getId());
        } catch (HandleException e) {
            sendError(msg.getSession(), msg.getId(), strings[5], e);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[6], e);
            sendError(msg.getSession(), msg.getId(), strings[4], e);
        } finally {
            domain.destroy();
            msg.setHandled();
        }
    }

    public void handle(TestResourceMsg msg) {
        try {
            // The resource is closed straight away, because the test only checks that it can be
            // created. Only CreationException is turned into an error reply; any other exception
            // propagates, but the finally block still marks the message handled.
            new CreateResourceRequest(eventContext, msg.getDescriptor()).fire().getResource().close();
            sendOk(msg.getSession(), msg.getId());
        } catch (CreateResourceRequest.CreationException e) {
            sendError(msg.getSession(), msg.getId(), strings[4], e);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Configures the domain from the single descriptor, with an empty Configuration array and
     * false as the last ExecuteEvent argument. A ServerException propagates to the caller's
     * Throwable branch.
     */
    private void runServiceTest(Domain domain, ServiceDescriptor serviceDescriptor) throws ServerException {
        new ExecuteEvent(eventContext, domain, serviceDescriptor, new Configuration[0], false).execute();
    }

    /**
     * These are in the same order as the four message bindings in handle(ContextEvent2) and are
     * shared by every session.
     */
    protected final static ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{new TestAuthenticationServiceMsg$Assembler(), new TestDatastoreServiceMsg$Assembler(), new TestLogServiceMsg$Assembler(), new TestResourceMsg$Assembler()};
    /**
     * Static fields initialize in textual order, so this table is filled during class
     * initialization. That is before any constructor or handler reads strings[0] through
     * strings[10].
     */
    private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass3;
    static Class cachedClass4;
    static Class cachedClass5;

    /**
     * Converts a ClassNotFoundException into a NoClassDefFoundError that keeps it as the cause, so
     * callers need no checked exception handling.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
        }
    }

    /**
     * Only single-character input is changed, by an extra XOR with 'S' before decodeString runs.
     */
    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 'S');
        }
        return c;
    }

    // Each character is XOR-ed with a key chosen by its position modulo 5.
    private static String decodeString(char[] c) {
        // The array is changed in place. For example, index 8 takes key 18, since 8 % 5 is 3.
        for (int i = 0, len = c.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 83;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }
        return new String(c).intern();
    }
}
