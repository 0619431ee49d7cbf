/*
 * Answers incoming requests with an IndexedLongCommand after binding itself into a session. handle
 * binds this object under a class resolved by name on the first call, then registers its two body
 * codecs; requestReceived later replies with status 0x8 and marks the event handled.
 */
package com.elrorio.inet;

public class SessionBindHandler extends AbstractCodecHandler implements RequestListener {

    private static final BodyCodec[] codecs = new BodyCodec[]{
            new ArrayPayloadCodec(),
            new LongIntMessageCodec()
    };

    private static final String strings = decodeString(xorChars(""));

    static Class bindClass;

    public void handle(ContextEvent2 e) {
        SessionContext s = e.getClient();
        s.bind(bindClass == null ? (bindClass = loadClass(strings)) : bindClass, this);
        registerAll(s, codecs);
    }

    public void requestReceived(SegmentArrayEvent e) {
        // The event's timestamp is passed as the connectionId; setHandled runs only after the
        // reply's send call returns, so an exception from sending leaves the event unhandled.
        sendBind(e.getClient(), e.getTimestamp());
        e.setHandled();
    }

    protected void sendBind(SessionContext session, long connectionId) {
        new IndexedLongCommand(session, connectionId, 0x8).send();
    }

    // Internal utility methods.

    static Class loadClass(String name) {
        // Turns a missing class into a NoClassDefFoundError carrying the lookup failure as cause.
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e); }
    }

    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            // Applies to one-character input only.
            cs[0] ^= (char) 0x11;
        }
        return cs;
    }

    // Decodes an XOR-obfuscated string with a five-position key.
    private static String decodeString(char[] s) {
        for (int i = 0, j = s.length; i < j; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 17;
                    break;
            }
            s[i] ^= (char) key;
        }
        return new String(s).intern();
    }
}
