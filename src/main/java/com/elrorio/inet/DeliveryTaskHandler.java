/*
 * Answers value events with a reply. On a context event it binds itself to the session context
 * under a class loaded by name, then registers its two body codecs. Each value event then gets an
 * IndexedLongCommand keyed by the event's timestamp and is marked handled.
 */
package com.elrorio.inet;

/**
 * Replies to value events.
 */
public class DeliveryTaskHandler extends AbstractCodecHandler implements ValueEventHandler {
    private static final BodyCodec[] handlers;

    /**
     * Filled by the first handle call and reused by later ones.
     */
    static Class boundClass;

    private static final String label = decodeString(decodeChars(""));

    static {
        handlers = new BodyCodec[] {
            new TimedPayloadCodec(),
            new LongIntMessageCodec()
        };
    }

    public void handle(ContextEvent2 e) {
        final SessionContext context =  e.getClient();
        context.bind(boundClass == null ? (boundClass = loadClass(label)) : boundClass, this);
        registerAll(context, handlers);
    }

    public void handleValue(final ValueEvent e) {
        final SessionContext context = e.getContext();
        final long requestId = e.getTimestamp();

        // The event's timestamp doubles as the request id, so the reply carries the same id the
        // value event arrived with.
        sendReply(context, requestId);
        e.setHandled();
    }

    protected void sendReply(final SessionContext context, final long packetId) {
        (new IndexedLongCommand(context, packetId, 8)).send();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns a missing class into an unchecked NoClassDefFoundError that keeps the original
            // exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 25;
        }

        return c;
    }

    private static String decodeString(char[] c) {
        int i = 0;

        for (int n = c.length; i < n; ++i) {
            // Each character is XORed with a mask chosen by its index modulo 5, so the masks
            // repeat every five characters; the result is interned.
            c[i] = (char) (c[i] ^ getMask(i));
        }

        return (new String(c)).intern();
    }

    private static int getMask(int i) {
        switch (i % 5) {
            case 0:
                return 44;
            case 1:
                return 79;
            case 2:
                return 46;
            case 3:
                return 38;
            default:
                return 25;
        }
    }
}
