/*
 * Base for command handlers that read per-session values from an EventContext by fixed option
 * keys, build localized replies from a resource bundle, and run session creation and cleanup as
 * dispatched events. The keys are computed once when the class initializes. A missing account or
 * virtual folder raises InetException2, while a missing group comes back as null. The access
 * checks throw SecurityException for secured files.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.inet.ftp2.MessageChannel;
import com.elrorio.inet.ftp2.Reply;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class CommandSupport {

    protected static final String listenerOption = fromXorChars(toXorChars(""));
    protected static final String sessionKey = fromXorChars(toXorChars(""));
    protected static final String accountOption = fromXorChars(toXorChars(""));
    protected static final String groupOption = fromXorChars(toXorChars(""));
    protected static final String vfsOption = fromXorChars(toXorChars(""));
    protected static final String transferKey = fromXorChars(toXorChars(""));
    protected static final String localeOption = fromXorChars(toXorChars(""));
    protected static final String flagOption = fromXorChars(toXorChars(""));
    protected static final String waitOption = fromXorChars(toXorChars(""));
    protected static final String bundleBaseName = fromXorChars(toXorChars(""));

    /**
     * The listener option must hold a MessageChannel. Each codec is registered on it in array
     * order.
     */
    protected void addListeners(EventContext eventManager, CommandCodec[] codecs) {
        MessageChannel device = (MessageChannel) eventManager.getOption(listenerOption);
        for (int ix = 0; ix < codecs.length; ix++) {
            device.registerCodec(codecs[ix]);
        }
    }

    /**
     * Looks up the bundle for the session locale on every call. A null locale makes getBundle
     * throw NullPointerException, and an absent key throws MissingResourceException.
     */
    protected String getLocalizedString(EventContext eventManager, String keyName) {
        Locale locale = (Locale) eventManager.getOption(localeOption);
        ResourceBundle bundle = ResourceBundle.getBundle(bundleBaseName, locale);
        return bundle.getString(keyName);
    }

    /**
     * Reply codes are used as bundle keys in decimal form, so id 530 looks up the key "530".
     */
    protected String getLocalizedStringById(EventContext eventManager, int id) {
        return getLocalizedString(eventManager, Integer.toString(id));
    }

    protected void sendLocalizedMessage(EventContext eventManager, int replyCode) {
        sendMessage(eventManager, replyCode, getLocalizedStringById(eventManager, replyCode));
    }

    /**
     * The context must be a SessionContext, since Reply is built from one.
     */
    protected void sendMessage(EventContext client, int replyCode, String text) {
        new Reply((SessionContext) client, replyCode, text).send();
    }

    /**
     * Dispatches a new ResultEvent and returns the result held by the event that dispatch hands
     * back.
     */
    protected ResultObject createSession(SessionContext client) throws HandleException {
        ResultEvent result = new ResultEvent(client, true);
        result = result.dispatch();
        return result.getResult();
    }

    protected void runCleanup(SessionContext client) {
        new DispatchEvent(client).dispatch();
    }

    /**
     * Unsecured files always pass; secured ones pass only when the flag option is Boolean.TRUE.
     */
    protected void checkAccess(SessionContext client, VirtualFile file) {
        if (file.isSecured() && !isFlagSet(client)) {
            throw new SecurityException();
        }
    }

    /**
     * This check ignores the flag: a secured file is refused whenever the session connection is a
     * SocketConnection.
     */
    protected void checkSocketAccess(SessionContext client, VirtualFile file) {
        if (file.isSecured() && (client.getConnection() instanceof SocketConnection))
            throw new SecurityException();
    }

    /**
     * Blocks until the task stored under the wait option finishes. With no task set, it returns at
     * once.
     */
    protected void waitForTask(EventContext eventManager) {
        ResultObject task = (ResultObject) eventManager.getOption(waitOption);
        if (task != null) {
            task.waitUntilDone();
        }
    }

    protected Account getAccount(EventContext eventManager) throws InetException2 {
        Account account = (Account) eventManager.getOption(accountOption);
        if (account == null) {
            throw new InetException2();
        }
        return account;
    }

    /**
     * Unlike getAccount and getVfs, a missing group is returned as null rather than raising an
     * exception.
     */
    protected Group getGroup(EventContext eventManager) {
        return (Group) eventManager.getOption(groupOption);
    }

    protected VirtualFolder getVfs(EventContext eventManager) throws InetException2 {
        VirtualFolder vfs = (VirtualFolder) eventManager.getOption(vfsOption);
        if (vfs == null) {
            throw new InetException2();
        }
        return vfs;
    }

    /**
     * A missing option counts as false, so the unboxing never sees null.
     */
    protected boolean isFlagSet(EventContext eventManager) {
        Boolean flag = (Boolean) eventManager.getOption(flagOption);
        return flag != null && flag;
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'w');
        }
        return chars;
    }

    /**
     * XORs the array in place with a five-entry key chosen by index mod 5 and interns the string.
     * toXorChars applies one extra XOR, only to single-character input.
     */
    private static String fromXorChars(char[] chars) {
        char[] decoded = chars;
        for (int i = 0; i < decoded.length; i++) {
            decoded[i] = (char) (decoded[i] ^ ((i % 5 == 0) ? 20 : ((i % 5 == 1) ? 76 : ((i % 5 == 2) ? 4 : ((i % 5 == 3) ? 109 : 119)))));
        }
        return new String(decoded).intern();
    }
}
