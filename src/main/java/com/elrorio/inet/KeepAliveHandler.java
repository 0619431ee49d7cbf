/*
 * Binds itself to a session under a class that is resolved by name and cached, and registers one
 * LongIntMessageCodec on it. After that, each DataBlockCommand it receives is answered with an
 * IndexedLongCommand that echoes the event's timestamp, and the event is then marked handled. The
 * class name is computed once at class initialization through toChars and decode. The loaded Class
 * is shared by all instances through a static field.
 */
package com.elrorio.inet;

public class KeepAliveHandler extends AbstractCodecHandler
        implements ExceptionEventHandler {

    /**
     * One codec array is shared by every instance and registered again on each handle call.
     */
    private static final BodyCodec[] codecs
            = new BodyCodec[]{new LongIntMessageCodec()};
    private static final String NAME = decode(toChars(""));

    public void handle(ContextEvent2 event) {
        SessionContext session = event.getClient();
        // The class is loaded on the first bind only; later calls reuse boundClass.
        session.bind(
                boundClass == null ?
                        (boundClass = loadClass(NAME)) : boundClass,
                this);
        registerAll(session, codecs);
    }

    public void handleEvent(DataBlockCommand event) {
        sendPing(event.getSession(), event.getTimestamp());
        // Runs only after sendPing returns, so an exception from the send leaves the event
        // unhandled.
        event.setHandled();
    }

    protected void sendPing(SessionContext session, long id) {
        // The event's timestamp is passed as the id. Being protected, the method lets a subclass
        // change the reply.
        new IndexedLongCommand(session, id, 8).send();
    }

    static Class boundClass;

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)
                    new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            // Only a one-character input is changed, by XOR with 0x6e.
            cs[0] ^= 0x6e;
        }
        return cs;
    }

    /**
     * Restores a string masked with a repeating XOR key.
     */
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // Key selected by position modulo 5; index 6 gives 6 % 5 = 1, which selects 82.
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 110;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
