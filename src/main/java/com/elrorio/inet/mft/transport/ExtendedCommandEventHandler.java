/*
 * Fires the same ReplySentEvent and CommandReceivedEvent audit events as the plain command
 * handler, but for payload and status notifications. Their payload or result is wrapped in a
 * CommandWrapper tied to the session context. handle(ContextEvent2) has to run first to bind this
 * instance on the context under two lazily loaded, statically cached event classes. Each event
 * carries the connection endpoints and the login of the Account option, or null if that option is
 * absent. handleStatus also writes the shared static Event.counter when Event.flag is non-zero.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.ResultEvent3;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.StatusEventHandler3;
import com.elrorio.inet.TransferEventHandler4;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class ExtendedCommandEventHandler implements SessionEventHandler, TransferEventHandler4,
        StatusEventHandler3 {

    private final Domain session;
    
    static Class replyEventClass;
    static Class commandEventClass;

    private static final String[] strings = new String[3];

    public ExtendedCommandEventHandler(Domain session) {
        Assert.notNull(session);

        this.session = session;
    }

    public void handle(ContextEvent2 contextEvent) {
        SessionContext context = contextEvent.getClient();

        // The bound classes come from strings[1] and strings[2]. strings[0] is the option key that
        // getLoginName reads.
        context.bind(replyEventClass == null ? (replyEventClass = loadClass(strings[1])) : replyEventClass, this);
        context.bind(commandEventClass == null ? (commandEventClass = loadClass(strings[2])) : commandEventClass, this);
    }

    public void onEvent(PayloadEvent2 payloadEvent) {
        SessionContext context = payloadEvent.getSession();

        // The CommandWrapper gives the fired event a name taken from the payload's toString() and
        // an empty parameter string.
        new ReplySentEvent(session,
                context.getConnection().getLocalAddress(),
                context.getConnection().getLocalPort(),
                context.getConnection().getRemoteAddress(),
                context.getConnection().getRemotePort(),
                getLoginName(context),
                new CommandWrapper(context, payloadEvent.getPayload())).fire();
    }

    public void handleStatus(ResultEvent3 statusEvent) {
        // This snapshot is taken before firing, and the update below stores the snapshot plus one.
        // For example, a counter of 4 read here is written back as 5 when the flag is non-zero;
        // the write is based on this read, not on Event.counter after fire().
        int counter = Event.counter;
        SessionContext context = statusEvent.getSession();

        new CommandReceivedEvent(session,
                context.getConnection().getLocalAddress(),
                context.getConnection().getLocalPort(),
                context.getConnection().getRemoteAddress(),
                context.getConnection().getRemotePort(),
                getLoginName(context),
                new CommandWrapper(context, statusEvent.getResult())).fire();

        // Advances the shared counter while the event flag is set.
        if (Event.flag != 0) {
            counter++;
            Event.counter = counter;
        }
    }

    private String getLoginName(SessionContext context) {
        // An absent option gives a null login, while a non-Account value under this key fails the
        // cast.
        Account account = (Account) context.getOption(strings[0]);

        return null != account ? account.getLogin() : null;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // First decoding step: single-character constants get an extra XOR.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // A single-character constant is XORed with 0x2b here and then again by the cycle in
            // decode.
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 43;
                    break;
            }
            // XOR is its own inverse, so applying the same key cycle twice restores the input.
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
