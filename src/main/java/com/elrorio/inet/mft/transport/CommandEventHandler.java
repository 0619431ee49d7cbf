/*
 * Turns session traffic into Domain-level audit events. Once registered on a session context, each
 * request notification becomes a ReplySentEvent and each target notification becomes a
 * CommandReceivedEvent. Both events carry the connection's local and remote address and port, plus
 * the login of the Account stored on the context, or null when none is stored. The bound event
 * classes are resolved lazily from a static string table filled at class initialization. They are
 * cached in static fields shared by all instances.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.RequestEventHandler;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.TargetEvent;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class CommandEventHandler implements SessionEventHandler, RequestEventHandler, DataEventHandler {

    /**
     * Domain that every fired event is attached to.
     */
    private final Domain session;

    static Class replyEventClass;
    static Class commandEventClass;

    private static final String[] strings = new String[3];

    public CommandEventHandler(Domain session) {
        Assert.notNull(session);

        this.session = session;
    }

    public void handle(ContextEvent2 contextEvent) {
        SessionContext context = contextEvent.getClient();
        
        // Each event class is resolved only by a call that finds its static field null, and the
        // cached Class is reused afterwards. A missing class surfaces as NoClassDefFoundError from
        // loadClass.
        context.bind(replyEventClass == null ? (replyEventClass = loadClass(strings[0])) : replyEventClass, this);
        context.bind(commandEventClass == null ? (commandEventClass = loadClass(strings[1])) : commandEventClass, this);
    }

    public void handle(RequestEvent requestEvent) {
        SessionContext context = requestEvent.getSession();
        Connection connection = context.getConnection();

        // handle(TargetEvent) builds the same endpoint and login fields. Only the event type and
        // the payload, request versus target, differ.
        new ReplySentEvent(session,
                connection.getLocalAddress(), connection.getLocalPort(),
                connection.getRemoteAddress(), connection.getRemotePort(),
                getLoginName(context),
                requestEvent.getRequest()).fire();
    }

    public void handle(TargetEvent targetEvent) {
        SessionContext context = targetEvent.getSession();
        Connection connection = context.getConnection();

        new CommandReceivedEvent(session,
                connection.getLocalAddress(), connection.getLocalPort(),
                connection.getRemoteAddress(), connection.getRemotePort(),
                getLoginName(context),
                targetEvent.getTarget()).fire();
    }

    private String getLoginName(SessionContext context) {
        // Looks up the option keyed by strings[2]. An absent option yields a null login, while a
        // stored value that is not an Account fails the cast with ClassCastException.
        Account account = (Account) context.getOption(strings[2]);

        return null != account ? account.getLogin() : null;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // Converts the checked exception into an Error that keeps the original as its cause,
            // so the handle methods need no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // First decoding step: single-character constants get an extra XOR.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // The key position cycles with i % 5. For example, index 7 gives 7 % 5 = 2 and takes key
        // 5, and index 10 wraps to 0 and takes key 54.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        strings[0] = decode(prepare(""));
        strings[1] = decode(prepare(""));
        strings[2] = decode(prepare(""));
    }
}
