/*
 * A session event context that, once bound to a SessionContext, answers account, group and folder
 * queries from options stored on that context, and turns each response into a chain of dispatched
 * events. initialize binds seven classes, loaded by name, to this object. Select events store the
 * chosen account, group or folder under fixed option keys, and the matching query events read them
 * back. onResponse dispatches a context event, installs the shared codec, reads an indexed
 * command, dispatches a target event, and then dispatches session events with falling indexes
 * until one is handled. Any failure after the context event is logged and closes the context.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountEvent;
import com.elrorio.inet.vfs.AccountEventHandler;
import com.elrorio.inet.vfs.AccountSelectEvent;
import com.elrorio.inet.vfs.AccountSelectHandler;
import com.elrorio.inet.vfs.AccountSetHandler;
import com.elrorio.inet.vfs.FolderEvent;
import com.elrorio.inet.vfs.FolderEventHandler;
import com.elrorio.inet.vfs.FolderSelectEvent;
import com.elrorio.inet.vfs.FolderSelectHandler;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupEvent;
import com.elrorio.inet.vfs.GroupSelectEvent;
import com.elrorio.inet.vfs.GroupSelectHandler;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionEventContext extends CommonEventContext implements ConnectionListener2, ResponseEventHandler5, AccountEventHandler, AccountSelectHandler, AccountSetHandler, GroupSelectHandler, FolderEventHandler, FolderSelectHandler
{
    /**
     * A single codec shared by all instances, which onResponse stores on each context under the
     * codec's own type id.
     */
    protected static final IntMessageCodec optionKey;
    private final static String accountOptionKey;
    private final static String groupOptionKey;
    private final static String ownerOptionKey;
    /**
     * Each instance has its own resolver, which onResponse uses to read the incoming command.
     */
    protected final RequestResolver resolver = new RequestResolver();
    protected final Logger logger = Logger.getLogger(SessionEventContext.strings[8]);
    static Class boundClass1;
    static Class boundClass2;
    static Class boundClass3;
    static Class boundClass4;
    static Class boundClass5;
    static Class boundClass6;
    static Class boundClass7;
    private static final String[] strings;

    static {
        final String[] decoded = new String[10];
        ownerOptionKey = decodeString(decodeChars(""));
        accountOptionKey = decodeString(decodeChars(""));
        groupOptionKey = decodeString(decodeChars(""));
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        decoded[3] = decodeString(decodeChars(""));
        decoded[4] = decodeString(decodeChars(""));
        decoded[5] = decodeString(decodeChars(""));
        decoded[6] = decodeString(decodeChars(""));
        decoded[7] = decodeString(decodeChars(""));
        decoded[8] = decodeString(decodeChars(""));
        decoded[9] = decodeString(decodeChars(""));
        strings = decoded;
        optionKey = new IntMessageCodec();
    }

    public boolean initialize(final SessionContext context) {
        // Always returns true. A failed class lookup during binding leaves as an error rather than
        // as a false result.
        bindEventTypes(context);
        return true;
    }

    public void onResponse(final Connector2 session) {
        final SessionContext context = session.getContext();
        // Runs outside the try, so an exception from this dispatch is neither logged nor followed
        // by closing the context.
        new ContextEvent2(this, context).dispatch();
        context.setOption(new Integer(SessionEventContext.optionKey.getTypeId()), SessionEventContext.optionKey);
        try {
            // The cast assumes the resolver yields an IndexedCommand. Any other type throws
            // ClassCastException, which the catch below logs before closing the context.
            final IndexedCommand command = ((IndexedCommand)this.resolver.readMessage(context));
            new TargetEvent(context, command).dispatch();
            dispatchWithRetry(context, command);
            // Reached only when dispatchWithRetry found a handler, because its exception skips
            // this line.
            session.setHandled();
        }
        catch (Exception ex) {
            // On any failure the context is closed and the session is not marked handled.
            this.logger.log(Level.WARNING, strings[0], ex);
            context.close();
        }
    }

    public void handle(final AccountEvent event) {
        // A missing option leaves whatever account the event already holds.
        final Account account = (Account)event.getContext().getOption(SessionEventContext.accountOptionKey);
        if (null != account) {
            event.setAccount(account);
        }
    }

    public void handle(final AccountSelectEvent event) {
        // Replaces any earlier selection on this context and marks the event handled, which the
        // query handler above then reads back.
        event.getContext().setOption(SessionEventContext.accountOptionKey, event.getAccount());
        event.setHandled();
    }

    public void handle(final GroupEvent event) {
        final Group group = (Group)event.getContext().getOption(SessionEventContext.groupOptionKey);
        if (null != group) {
            event.setGroup(group);
        }
    }

    public void handle(final GroupSelectEvent event) {
        event.getContext().setOption(SessionEventContext.groupOptionKey, event.getGroup());
        event.setHandled();
    }

    public void handle(final FolderEvent event) {
        // Reads the same ownerOptionKey entry that the FolderSelectEvent handler below writes.
        // When it is absent, the event's folder is left unchanged.
        final VirtualFolder root = (VirtualFolder)event.getContext().getOption(SessionEventContext.ownerOptionKey);
        if (null != root) {
            event.setFolder(root);
        }
    }

    public void handle(final FolderSelectEvent event) {
        event.getContext().setOption(SessionEventContext.ownerOptionKey, event.getFolder());
        event.setHandled();
    }

    protected void bindEventTypes(final SessionContext context) {
        // Each class is resolved once and cached in its static field. All seven are bound to this
        // one object, which implements the matching handler interfaces.
        context.bind(boundClass1 == null ? (boundClass1 = loadClass(strings[4])) : boundClass1, this);
        context.bind(boundClass2 == null ? (boundClass2 = loadClass(strings[7])) : boundClass2, this);
        context.bind(boundClass3 == null ? (boundClass3 = loadClass(strings[5])) : boundClass3, this);
        context.bind(boundClass4 == null ? (boundClass4 = loadClass(strings[3])) : boundClass4, this);
        context.bind(boundClass5 == null ? (boundClass5 = loadClass(strings[6])) : boundClass5, this);
        context.bind(boundClass6 == null ? (boundClass6 = loadClass(strings[1])) : boundClass6, this);
        context.bind(boundClass7 == null ? (boundClass7 = loadClass(strings[2])) : boundClass7, this);
    }

    // Tries each index from the command's down to 1 until a dispatch is handled.
    protected void dispatchWithRetry(final SessionContext context, final IndexedCommand iC) throws Exception {
        // For example, an index of 3 tries 3, then 2, then 1, and a HandleException at 1 ends the
        // loop and reaches the throw below. An index of zero or less throws at once without any
        // dispatch.
        int i = iC.getIndex();
        while (i > 0) {
            try {
                // Only a HandleException moves on to the next lower index. Any other exception
                // leaves this method at once.
                new SessionEvent(this, context, i).dispatch();
                return;
            }
            catch (HandleException ex) {
                --i;
            }
        }
        throw new Exception(strings[9]);
    }

    /**
     * Wraps a missing class in a NoClassDefFoundError and rethrows it, or any other throwable,
     * unchanged.
     */
    static Class loadClass(final String className) {
        try {
            try {
                return Class.forName(className);
            }
            catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static char[] decodeChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            final char[] array = chars;
            array[0] ^= 0x26;
        }
        return chars;
    }

    /**
     * Cycles through five XOR keys by index. For example, index 4 gives 4 % 5 = 4, which selects
     * 38. The result is interned.
     */
    private static String decodeString(final char[] chars) {
        for (int charCount = chars.length, i = 0; i < charCount; ++i) {
            final char[] array = chars;
            final int n = i;
            array[n] ^= ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 38 : 44) : 61) : 74) : 46);
        }
        return new String(chars).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
