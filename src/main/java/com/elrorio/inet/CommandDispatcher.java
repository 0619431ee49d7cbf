/*
 * When a context event arrives, this handler binds itself in the event's SessionContext under a
 * class loaded by name, then registers two body codecs there. onResult fires a ResponseEvent3 for
 * the key's public key, casts the response to a VirtualFileStream and writes the key's sequence
 * and signature into it. Success sends an IndexedLongCommand with code 0, and any Throwable sends
 * one with code 4, both keyed by the key's timestamp. The key is marked handled whether the write
 * succeeds or fails.
 */
package com.elrorio.inet;

public class CommandDispatcher extends AbstractCodecHandler implements ResultEventHandler5 {


    /**
     * One static set of codec instances, shared by every context that handle registers.
     */
    private static final BodyCodec[] handlers = {
            new LongBodyCodec(),
            new LongIntMessageCodec(),

    };
    private static final String bindingName = decodeString(xorChars(""));
    /**
     * Filled lazily on the first handle call and reused after that. It is not synchronized.
     */
    static Class handlerClass;

    public CommandDispatcher() {
    }

    public void handle(ContextEvent2 event) {
        SessionContext context = event.getClient();
        context.bind(handlerClass == null ? (handlerClass = loadClass(bindingName)) :
                handlerClass, this);
        this.registerAll(context, handlers);
    }

    public void onResult(SignedKeyEvent key) {
        SessionContext context = key.getClient();

        try {
            ((VirtualFileStream) new ResponseEvent3(context, key.getPublicKey()).fire().getResponse())
                    .write(key.getSequence(), key.getSignature());
            this.completeSuccess(context, key.getTimestamp());
        } catch (Throwable tr) {
            this.completeFailure(context, key.getTimestamp());
        } finally {
            // Runs after either reply has been sent, and also when the reply itself throws.
            key.setHandled();
        }

    }

    protected void completeSuccess(SessionContext context, long tx) {
        (new IndexedLongCommand(context, tx, 0)).send();
    }

    protected void completeFailure(SessionContext context, long tx) {
        (new IndexedLongCommand(context, tx, 4)).send();
    }

    /**
     * Rethrows ClassNotFoundException as an unchecked NoClassDefFoundError, keeping the original
     * as its cause, so callers need no checked exception handling.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
        }
    }

    /**
     * A one-character input is XORed with 14; any other length is returned as is.
     */
    private static char[] xorChars(String text) {
        char[] p = text.toCharArray();
        if (p.length == 1) {
            p[0] ^= 14;
        }

        return p;
    }

    // XORs the characters with a repeating five-value key
    private static String decodeString(char[] p) {
        int length = p.length;
        int xor;
        char[] array = p;
        for (int i = 0; length > i; ++i) {
            char[] array2 = array;
            int n = i;
            char c = array[i];
            // Key is chosen by i % 5. Index 3, for example, uses 20. The array is changed in place
            // before being interned.
            switch (i % 5) {

                case 0:
                    xor = (char) 30;
                    break;

                case 1:
                    xor = (char) 75;
                    break;

                case 2:
                    xor = (char) 37;
                    break;

                case 3:
                    xor = (char) 20;
                    break;

                default:
                    xor = (char) 14;
            }
            array2[n] = (char) (c ^ xor);
            length = p.length;
        }

        String s = new String(array).intern();
        String s2 = s;
        return s2;
    }
}
