/*
 * Publishes login and logout to the Domain. Once handle(ContextEvent2) binds this handler on a
 * session context under two lazily loaded, statically cached classes, onStatus fires a
 * UserLoginEvent and onResponse fires a UserLogoutEvent. The login event takes its name and flag
 * straight from the status message. The logout event instead reads the login of the Account stored
 * as a context option. Both callbacks require the event's context to be a SessionContext.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.NotificationEvent;
import com.elrorio.inet.ResponseHandler3;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.StatusEventHandler2;
import com.elrorio.inet.StatusMessage2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class LoginEventHandler implements SessionEventHandler, StatusEventHandler2,
        ResponseHandler3 {

    private final Domain session;

    static Class loginEventClass;
    static Class logoutEventClass;

    private static final String[] strings = new String[3];

    public LoginEventHandler(Domain session) {
        Assert.notNull(session);
        
        this.session = session;
    }

    public void handle(ContextEvent2 contextEvent) {
        SessionContext context = contextEvent.getClient();

        // strings[1] and strings[2] name the bound classes; strings[0] is the account option key.
        context.bind(loginEventClass == null ? (loginEventClass = loadClass(strings[1])) : loginEventClass, this);
        context.bind(logoutEventClass == null ? (logoutEventClass = loadClass(strings[2])) : logoutEventClass, this);
    }

    public void onStatus(StatusMessage2 statusMessage) {
        // A context of any other type fails this cast with ClassCastException before any event is
        // fired.
        SessionContext context = (SessionContext) statusMessage.getContext();

        // Passes the context object itself into the event, rather than the connection endpoints.
        new UserLoginEvent(session, context, statusMessage.getName(), statusMessage.isFlag()).fire();
    }

    public void onResponse(NotificationEvent response) {
        SessionContext context = (SessionContext) response.getContext();

        // If no Account is stored under strings[0], the logout event carries a null login.
        new UserLogoutEvent(session, context, getLoginName(context)).fire();
    }

    private String getLoginName(SessionContext context) {
        Account account = (Account) context.getOption(strings[0]);

        return null != account ? account.getLogin() : null;
    }

    public static int eventCount = 0;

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
            // An extra XOR with 0x69 is applied only to one-character constants, before decode's
            // cycle.
            chars[0] ^= 0x69;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 105;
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
