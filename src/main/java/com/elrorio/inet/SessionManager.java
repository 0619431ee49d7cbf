/*
 * Accepts multiplexed channel requests on a session and hands each opened channel to a
 * ConnectionListener2 chosen by a name carried in a later data event. handle builds a
 * MultiplexedConnection and tags it with a marker attribute. It then sends a confirmation record,
 * or on HandleException sends a failure record and destroys the connection. onEvent finds the
 * channel by sequence number, dispatches only to tagged channels that have not yet been served,
 * and answers flagged events. Accepted channels run as ServiceTasks on a multithreaded performer.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountEvent;
import com.elrorio.inet.vfs.AccountSelectEvent;
import com.elrorio.inet.vfs.FolderEvent;
import com.elrorio.inet.vfs.FolderSelectEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupEvent;
import com.elrorio.inet.vfs.GroupSelectEvent;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.MultiThreadedPerformer;
import com.elrorio.util.task.TaskPerformer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SessionManager implements ConnectionListener2, ResponseEventHandler7, LinkEventHandler {

    /**
     * These defaults are used by the no-argument constructor.
     */
    public static final int DEFAULT_TIMEOUT = 32368;
    public static final int DEFAULT_LIMIT = 32368;

    static Class cachedClassA;
    static Class cachedClassB;
    protected static final String KEY_FLAG = SessionManager.decodeString(SessionManager.toXorChars(""));
    protected static final String KEY_VALUE = SessionManager.decodeString(SessionManager.toXorChars(""));
    /**
     * Both values are passed unchanged to every MultiplexedConnection built in handle.
     */
    protected final long timeout;
    protected final long limit;
    /**
     * Maps a name to a ConnectionListener2 in a plain HashMap, with no locking in this class.
     */
    protected final Map handlers;
    protected final TaskPerformer taskPerformer;

    public SessionManager(long timeout, long limit) {
        // Both values must be strictly greater than zero, so zero or a negative value fails the
        // assertion.
        Assert.greater(timeout, 0L, strings[5]);
        this.timeout = timeout;
        Assert.greater(limit, 0L, strings[5]);
        this.limit = limit;
        this.handlers = new HashMap();
        this.taskPerformer = new MultiThreadedPerformer(true);
    }

    public SessionManager() {
        this(32368, 32368);
    }

    public void register(String name, ConnectionListener2 handler) {
        Assert.notNull(name);
        Assert.notNull(handler);
        // Registering a name that already exists replaces the earlier handler.
        this.handlers.put(name, handler);
    }

    public void unregister(String name) {
        this.handlers.remove(name);
    }

    public ConnectionListener2 getHandler(String name) {
        return (ConnectionListener2)this.handlers.get(name);
    }

    public String[] getNames() {
        Collection keySet = this.handlers.keySet();
        // Returns a snapshot of the names, in the HashMap's unspecified order.
        return (String[])keySet.toArray(new String[keySet.size()]);
    }

    public boolean initialize(SessionContext context) {
        // Registers this manager in the context under two classes resolved by name, and always
        // reports success.
        this.bindContext(context);
        return true;
    }

    public void handle(ConnectRequest connect) {
        MultiplexedConnection connection;
        SessionContext master = connect.getContext();
        // The server-side channel id is obtained by dispatching an event on the master context.
        long serverChannelId = new LongValueEvent(master).dispatch().getValue();
        connection = new MultiplexedConnection(master, serverChannelId, connect.getPosition(), this.timeout, connect.getOffset(), this.limit, connect.getLength(), false);
        // Marks the connection as created here; onEvent later dispatches only to channels that
        // carry this marker value.
        connection.setAttribute(strings[4], KEY_VALUE);
        try {
            new RequestEvent2(master, connection).run();
            // Replies are dispatched while holding the master context's lock, so they do not
            // interleave with other blocks here that synchronise on it.
            synchronized (master) {
                // The confirmation carries the peer id, channel id, send window size, maximum read
                // size and an empty byte array.
                RangeRecord.newRecordFrom(master, connection.getPeerId(), connection.getChannelId(), connection.getSendWindowSize(), connection.getMaxReadSize(), new byte[0]).dispatch2();
            }
        }
        catch (HandleException channelSetupRescue) {
            synchronized (master) {
                // The failure record is addressed to the requesting position, with the fixed value
                // 4 and two fixed strings; the connection is destroyed after it is sent.
                ByteRangeEvent.createFromText(master, connect.getPosition(), 4L, strings[3], strings[2]).dispatch2();
            }
            connection.destroy();
        }
        // The request is marked handled whether setup succeeded or failed.
        connect.setHandled();
    }

    public void onEvent(ExtendedDataEvent data) {
        SessionContext master = data.getContext();
        try {
            MultiplexedConnection channel = new ReplyEvent(master, data.getSequenceNumber()).fire().getReply();
            // A channel qualifies only if it has the marker and KEY_FLAG is unset. For example,
            // the first data event on a channel dispatches and sets KEY_FLAG; a second event then
            // finds the flag and takes this refusal branch.
            if (!(SessionManager.KEY_VALUE.equals(channel.getAttribute((Object)strings[4])) && channel.getAttribute((Object)KEY_FLAG) == null)) {
                // Only flagged events get a reply; on refusal the reply is built by
                // LongValueRequest for the peer.
                if (data.isFlagged()) {
                    synchronized (master) {
                        LongValueRequest.createFromCounter(master, channel.getPeerId()).dispatch2();
                    }
                }
                return;
            }
            boolean accepted = this.dispatchToHandler(master, data.getText(), channel);
            // A flagged event gets a LongValueEvent2 reply if a handler accepted the channel, and
            // otherwise the same kind of reply as the refusal path.
            if (data.isFlagged()) {
                synchronized (master) {
                    (accepted ? LongValueEvent2.createWithAlternate(master, channel.getPeerId()) : LongValueRequest.createFromCounter(master, channel.getPeerId())).dispatch2();
                }
            }
        }
        catch (HandleException error) {
            // If the channel lookup or dispatch throws, a flagged event is answered by its
            // sequence number, because the channel may not be known.
            if (data.isFlagged()) {
                synchronized (master) {
                    ResponseEvent.create(master, data.getSequenceNumber()).dispatch2();
                }
            }
        }
        finally {
            // The event is marked handled on every path, including early return and exception.
            data.setHandled();
        }
    }

    protected void bindContext(SessionContext context) {
        // Each class is resolved by name once and then cached in its static field.
        context.bind(cachedClassA == null ? (cachedClassA = SessionManager.loadClass(strings[0])) : cachedClassA, this);
        context.bind(cachedClassB == null ? (cachedClassB = SessionManager.loadClass(strings[1])) : cachedClassB, this);
    }

    protected boolean dispatchToHandler(SessionContext context, String componentName, MultiplexedConnection channel) {
        // An unknown name returns false and changes no state.
        ConnectionListener2 handler = (ConnectionListener2)this.handlers.get(componentName);
        if (handler == null) {
            return false;
        }
        ConnectionContext ctx = new ConnectionContext(context.getEnclosedContext(), channel, true);
        // Account data is copied, the task queued and KEY_FLAG set only after the listener's
        // initialize returns true; otherwise the channel stays eligible for another attempt.
        if (handler.initialize(ctx)) {
            this.copyAccountData(context, ctx);
            this.taskPerformer.addTask(new ServiceTask(ctx));
            channel.setAttribute(KEY_FLAG, Boolean.TRUE);
            return true;
        }
        return false;
    }

    /**
     * Copies the account, and the group and folder when present, from one context to the other by
     * dispatching selection events. Any exception stops the copy silently, leaving earlier
     * selections applied.
     */
    protected void copyAccountData(SessionContext context, SessionContext target) {
        try {
            Account account = new AccountEvent(context).dispatch().getAccount();
            AccountSelectEvent accountSelectEvent = new AccountSelectEvent(target, account);
            accountSelectEvent.dispatch();
            Group group = new GroupEvent(context).dispatch().getGroup();
            if (group != null) {
                GroupSelectEvent groupSelectEvent = new GroupSelectEvent(target, group);
                groupSelectEvent.dispatch();
            }
            VirtualFolder folder = new FolderEvent(context).dispatch().getFolder();
            if (folder != null) {
                FolderSelectEvent folderSelectEvent = new FolderSelectEvent(target, folder);
                folderSelectEvent.dispatch();
            }
        }
        catch (Exception ignored) {
            return;
        }
    }

    //
    // Static data
    //

    private static final String[] strings = {SessionManager.decodeString(SessionManager.toXorChars("")), SessionManager.decodeString(SessionManager.toXorChars("")), SessionManager.decodeString(SessionManager.toXorChars("")), SessionManager.decodeString(SessionManager.toXorChars("")), SessionManager.decodeString(SessionManager.toXorChars("")), SessionManager.decodeString(SessionManager.toXorChars(""))};

    //
    // Private utility code
    //

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    private static char[] toXorChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            int n = 0;
            // A one-character input gets an extra XOR with 22 before decodeString applies its own
            // key.
            ac[n] = (char)(ac[n] ^ 22);
        }
        return ac;
    }

    private static String decodeString(char[] ac) {
        char[] ac2 = ac;
        int n = ac2.length;
        int n2 = ac2.length;
        int n3 = 0;
        while ((n2 = n) > n3) {
            char[] arrc = ac2;
            int n4 = n3;
            // Each character is XORed in place with one of five keys, chosen by its index modulo
            // 5.
            arrc[n4] = (char)(arrc[n4] ^ (n3 % 5 != 0 ? (n3 % 5 != 1 ? (n3 % 5 != 2 ? (n3 % 5 != 3 ? 22 : 53) : 127) : 63) : 111));
            ++n3;
        }
        return new String(ac2).intern();
    }
}
