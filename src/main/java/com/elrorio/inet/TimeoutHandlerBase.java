/*
 * Session handler base that holds a non-negative timeout. On a context event it binds itself in
 * the client session to two classes, each loaded by name once and cached in a static field. On an
 * endpoints event it reads two VersionInfo options from the session and sets them on the event.
 * Helpers dispatch a ConnectionEvent and trim a trailing CRLF or LF from a buffer.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

/**
 * Base class for session handlers that bind themselves to a session and take the endpoints from the session options.
 */
public abstract class TimeoutHandlerBase extends CommonEventContext implements SessionEventHandler, ResponseEventHandler5, ResponseEventHandler {
    protected static final byte[] EMPTY_BYTES = {};
    protected static final byte[] LF = {0xA};
    protected static final String defaultName = decodeString(xorChars(""));
    protected static final String optionNameA;
    protected static final String optionNameB;
    protected static final String separatorName;
    protected static final String typeName;
    protected static final byte[] CRLF = {0xD, 0xA};
    /**
     * LINE_END is the same array object as CRLF, so changing an element of one changes the other.
     */
    protected static final byte[] LINE_END = CRLF;
    private static final String[] names;
    static Class eventClass;
    static Class responseClass;
    /**
     * Checked at construction to be zero or more; zero is accepted.
     */
    protected final long timeout;

    static {
        optionNameB = decodeString(xorChars(""));
        typeName = decodeString(xorChars(""));
        separatorName = decodeString(xorChars(""));
        optionNameA = decodeString(xorChars(""));
        String string = decodeString(xorChars(""));
        String string2 = decodeString(xorChars(""));
        names = new String[]{
                string,
                string2,
                decodeString(xorChars(""))
                    };

    }
        /**
         * Creates a new TimeoutHandlerBase with the given timeout value, which must not be negative.
         */
    public TimeoutHandlerBase(long timeout) {
        // A negative timeout fails this assertion, with names[0] as the message.
        Assert.greaterOrEqual(timeout, 0L, names[0]);
        this.timeout = timeout;

            }
        /**
         * Binds this handler to the session of the given event.
         */
    public void handle(ContextEvent2 contextEvent2) {
        // Binding uses the event's client session, which bindClasses registers this handler with.
        bindClasses(contextEvent2.getClient());

    }

    /** Sets the endpoints of the event from the options of its session. */
    public void onResponse(EndpointsEvent endpointsEvent) {
        SessionContext session = endpointsEvent.getSession();
        // Option optionNameA becomes the first endpoint and optionNameB the second; a stored value
        // that is not a VersionInfo makes the cast throw ClassCastException.
        endpointsEvent.setEndpoints((VersionInfo)session.getOption(optionNameA), (VersionInfo)session.getOption(optionNameB));
    }

    protected void bindClasses(SessionContext sessionServer) {
        // Each class is loaded on the first call and then reused from its static field; the same
        // handler is bound to both classes.
        sessionServer.bind(eventClass == null ? (eventClass =
                loadClass(names[1])) : eventClass, this);
        sessionServer.bind(responseClass == null ? (responseClass =
                loadClass(names[2])) : responseClass, this);
    }

    /**
     * Dispatches a ConnectionEvent for the given session.
     */
    protected void process(SessionContext session) throws HandleException {
        // The new event gets this handler as its context; a HandleException from dispatch goes to
        // the caller.
        new ConnectionEvent(this, session).dispatch();
    }

    /** Strips the line terminator (assuming it's LF or CRLF) */
    protected void stripLineTerminator(Buffer buffer) {
        // CRLF is tested first because any buffer ending in CRLF also ends in LF; testing LF first
        // would leave the CR behind. For example, "ab\r\n" has length 4, so positions 2 to 4 are
        // deleted and "ab" remains.
        if (buffer.endsWith(CRLF)) {
            buffer.delete(buffer.getLength() - CRLF.length,
                    buffer.getLength());

        } else if (buffer.endsWith(LF)) {
            // A lone LF is removed here; a buffer ending in neither is left unchanged.
            buffer.delete(buffer.getLength() - LF.length,
                    buffer.getLength());
        }
    }


    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            // Keeps the ClassNotFoundException as the cause, so a failed bindClasses call shows
            // which class name failed to load.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

        private static char[] xorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) cArray[0] ^= 0x5c;
        return cArray;
        }

        private static String decodeString(char[] cArray) {
        int[] key = getKey();
        int n = cArray.length;
        for (int i = 0; n > i; ++i) {
            cArray[i] = (char) (cArray[i]
                    ^ key[i % key.length]);
        }
        return new String(cArray).intern();
        }

    private static int[] getKey() {
        return new int[]{ 106, 14, 42, 104, 92};
        }
    }
