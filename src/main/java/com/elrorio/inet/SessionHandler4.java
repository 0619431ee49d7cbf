/*
 * Sets up each session for multiplexed channels and then handles that session's channel events.
 * initialize registers the default codecs, stores a fresh channel map and an id Sequence as
 * session options, runs each added listener's initialize, and binds this object for six event
 * classes resolved by name. RequestEvent2 adds a channel when its id is free, ReplyEvent looks a
 * channel up by id, and LongValueEvent draws the next id. The remaining handlers send follow-up
 * messages while holding the session lock, and initialize must run before any handler reads the
 * options.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SessionHandler4 extends EventContext2 implements ConnectionListener2, KexEventHandler, StatusEventHandler6, MessageEventHandler8, ConnectionEventHandler, ChannelEventHandler, StatusEventHandler7 {

    /**
     * Key of the session option that maps Long channel ids to MultiplexedConnection objects.
     */
    protected static final String mapOptionKey;
    /**
     * Key of the session option that holds the id Sequence.
     */
    protected static final String sequenceOptionKey;
    /**
     * One array shared by all sessions; registerOptions receives this same array each time
     * initialize runs.
     */
    protected static final MessageCodec5[] defaultHandlers = {new BlobCodec(),
            new DataMessageCodec2(),
            new PacketCodec3(),
            new DataSerializer(),
            new SerializedObjectCodec(),
            new HandlerRegistry(new MessageCodec2[]{new RecordSerializer()}),
            new PacketMessageCodec(),
            new J7Codec(),
            new MessageRegistry(new MessageCodec3[]{new SerialCodec()}),
            new MessageCodec4(),
            new ClassRequestCodec(),
            new MessageRegistry2(new NamedMessageCodec[0]),
            new ObjectCodec2(),
            new MessageCodec6()
    };
    /**
     * Eight entries filled in the static block: indexes 0 to 5 name the classes bound in
     * bindEvents, and 6 and 7 are passed to ByteRangeEvent.
     */
    private static final String[] strings;
    /**
     * Because this is a set, adding the same listener twice keeps a single entry.
     */
    protected final Set listeners = new HashSet();
    /**
     * Each of these six caches is filled the first time bindEvents resolves its class.
     */
    static Class classRef1;
    static Class classRef2;
    static Class classRef3;
    static Class classRef4;
    static Class classRef5;
    static Class classRef6;

    static {
        String[] temp = new String[8];
        mapOptionKey = decodeText(toXorChars(""));
        sequenceOptionKey = decodeText(toXorChars(""));
        temp[0] = decodeText(toXorChars(""));
        temp[1] = decodeText(toXorChars(""));
        temp[2] = decodeText(toXorChars(""));
        temp[3] = decodeText(toXorChars(""));
        temp[4] = decodeText(toXorChars(""));
        temp[5] = decodeText(toXorChars(""));
        temp[6] = decodeText(toXorChars(""));
        temp[7] = decodeText(toXorChars(""));
        strings = temp;
    }

    public void addListener(ConnectionListener2 connectionListener) {
        Assert.notNull(connectionListener);
        listeners.add(connectionListener);
    }

    public void removeListener(ConnectionListener2 connectionListener) {
        listeners.remove(connectionListener);
    }

    public ConnectionListener2[] getListeners() {
        // Returns a new array, so changing it leaves the set alone.
        return (ConnectionListener2[]) listeners.toArray(new ConnectionListener2[listeners.size()]);
    }

    /**
     * The options are set before listeners and bindings run, so anything they trigger finds the
     * map and the Sequence; the method always returns true.
     */
    public boolean initialize(SessionContext connection) {
        registerOptions(connection, defaultHandlers);
        connection.setOption(mapOptionKey, new HashMap());
        // Ids are bounded by 0 and 2147483647, which is Integer.MAX_VALUE.
        connection.setOption(sequenceOptionKey, new Sequence(0L, 2147483647L));
        notifyListeners(connection);
        bindEvents(connection);
        return true;
    }

    /**
     * The end command is sent only when the flag is set, under the session lock that the other
     * dispatching handlers here also take; the event is marked handled either way.
     */
    public void handleKexEvent(HexDataEvent2 event) {
        SessionContext connection = event.getSession();
        if (event.isFlag()) {
            synchronized (connection) {
                SnapshotCommand.createEnd(connection).dispatch2();
            }
        }
        event.setHandled();
    }

    public void handleEvent(SignedHexCommand event) {
        SessionContext connection = event.getSession();
        synchronized (connection) {
            // Sends the range reply under the session lock, passing the event's position, the
            // value 3L and two table strings, then marks the event handled.
            ByteRangeEvent.createFromText(connection, event.getPosition(), 3L, strings[7], strings[6]).dispatch2();
        }
        event.setHandled();
    }

    public void handleMessage(SignedDataEvent event) {
        SessionContext connection = event.getSession();
        try {
            // Fires a ReplyEvent for the sequence number to find the channel; if fire throws
            // HandleException, the catch branch sends a ResponseEvent instead of a
            // LongValueRequest.
            MultiplexedConnection multiplexedConnection =
                    new ReplyEvent(connection, event.getSequenceNumber()).fire().getReply();
            // Either reply goes out only when the event is flagged, and the finally block marks
            // the event handled on both paths.
            if (event.isFlagged()) {
                synchronized (connection) {
                    LongValueRequest.createFromCounter(connection, multiplexedConnection.getPeerId()).dispatch2();
                }
            }
        } catch (HandleException e) {
            if (event.isFlagged()) {
                synchronized (connection) {
                    ResponseEvent.create(connection, event.getSequenceNumber()).dispatch2();

                }
            }
        } finally {
            event.setHandled();
        }
    }

    public void handleConnectionEvent(LongValueEvent event) {
        // Requires initialize to have stored the Sequence on this session; each call takes the
        // next value.
        Sequence sequence = (Sequence) event.getSession().getOption(sequenceOptionKey);
        event.setValue(sequence.nextValue());
    }

    public void handle(ReplyEvent event) {
        SessionContext connection = event.getSession();
        Map childMap = (Map) connection.getOption(mapOptionKey);
        // The lookup holds the map's lock, the same lock onEvent takes when inserting; when no
        // channel matches, the reply is left unset.
        synchronized (childMap) {
            MultiplexedConnection multiplexedConnection =
                    (MultiplexedConnection) childMap.get(new Long(event.getId()));
            if (multiplexedConnection != null) {
                event.setReply(multiplexedConnection);
            }
        }
    }

    public void onEvent(RequestEvent2 event) {
        SessionContext connection = event.getSession();
        Map childMap = (Map) connection.getOption(mapOptionKey);
        // Inserts only when the id is free. For example, if two requests both carry channel 5, the
        // first is stored and handled, and the second leaves the map unchanged and the event
        // unhandled.
        synchronized (childMap) {
            Long key = new Long(event.getPayload().getChannelId());
            MultiplexedConnection channel = (MultiplexedConnection) childMap.get(key);
            if (channel == null) {
                childMap.put(key, event.getPayload());
                event.setHandled();
            }
        }
    }

    /**
     * Each class is resolved once and cached; the table order differs from the field order, since
     * classRef2 uses index 2 and classRef3 uses index 1.
     */
    protected void bindEvents(SessionContext connection) {
        connection.bind(classRef1 == null ?
                (classRef1 = loadClass(strings[0])) :
                classRef1, this);
        connection.bind(classRef2 == null ?
                (classRef2 = loadClass(strings[2])) :
                classRef2, this);
        connection.bind(classRef3 == null ?
                (classRef3 = loadClass(strings[1])) :
                classRef3, this);
        connection.bind(classRef4 == null ?
                (classRef4 = loadClass(strings[3])) :
                classRef4, this);
        connection.bind(classRef5 == null ?
                (classRef5 = loadClass(strings[5])) :
                classRef5, this);
        connection.bind(classRef6 == null ?
                (classRef6 = loadClass(strings[4])) :
                classRef6, this);
    }

    protected void notifyListeners(SessionContext connection) {
        // Iterates the live set, so a listener must not add or remove listeners from within its
        // initialize.
        for (Object listener : listeners) {
            ConnectionListener2 connectionListener = (ConnectionListener2) listener;
            connectionListener.initialize(connection);
        }
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 31;
        return chars;
    }

    /**
     * Each character is XORed in place with one of five keys picked by its index modulo 5, and the
     * result is interned.
     */
    private static String decodeText(char[] chars) {
        int j = chars.length;
        for (int i = 0; (j = j) > i; i++) {
            char c = chars[i];
            chars[i] = (char) (c ^ (
                    i % 5 == 0 ? 30 :
                    i % 5 == 1 ? 3 :
                    i % 5 == 2 ? 4 :
                    i % 5 == 3 ? 44 : 31));
        }

        return (new String(chars)).intern();
    }
}
