/*
 * Binds this handler into the event's session context and registers its two body codecs there.
 * After that, each timed data request is handled the same way. A response event is fired and any
 * handler it returns is unbound. Then an indexed command carrying the message's timestamp and 0 is
 * sent, and the message is marked handled.
 */
package com.elrorio.inet;

public class ChannelHandler2 extends AbstractCodecHandler implements ResponseEventListener2
{
    public void handle(ContextEvent2 event)
    {
        SessionContext context = event.getClient();
        // The bound class is looked up by name on first use and then reused from the static cache
        // field.
        context.bind(cachedClass == null ? (cachedClass = loadClassByName(encodedName)) : cachedClass, this);
        registerAll(context, handlers);
    }

    public void processRequest(TimedDataMessage message)
    {
        SessionContext context = message.getClient();

        AbstractBoundHandler handler = new ResponseEvent3(context, message.getData()).fire().getResponse();
        // The returned handler is unbound only when the fired event produced one, so a null
        // response is skipped.
        if (handler != null) {
            handler.unbind();
        }

        dispatchEvent(context, message.getTimestamp());
        message.setHandled();
    }

    protected void dispatchEvent(SessionContext context, long timestamp)
    {
        // The success path always passes 0 as the third argument, whereas FileHandler2 sends 3 or
        // 4 on its error paths.
        IndexedLongCommand command = new IndexedLongCommand(context, timestamp, 0);
        command.send();
    }


    private static final BodyCodec[] handlers = new BodyCodec[] {
        new TimedDataCodec(),
        new LongIntMessageCodec(),
    };

    private static final String encodedName = decodeString(xorChars(""));
    static Class cachedClass;

    static Class loadClassByName(String name)
    {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // A missing class is rethrown as NoClassDefFoundError with the original exception as
            // its cause, so callers need no checked handling.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorChars(String str)
    {
        final char[] chars = str.toCharArray();
        // Only a one-character string is flipped here, with a fixed constant; other lengths pass
        // through unchanged.
        if (chars.length == 1) {
            chars[0] = (char) ((int) chars[0] ^ 0x27);
        }
        return chars;
    }

    private static String decodeString(char[] encoded)
    {
        char[] chars = encoded;
        for (int i = 0, len = encoded.length; i < len; i++) {
            // Each character is XORed in place with a five-character key chosen by index modulo 5
            // (index 7 uses key character 2), and the result is interned.
            chars[i] = (char) ((int) chars[i] ^ ("3ISz'").charAt(i % 5));
        }
        return new String(chars).intern();
    }
}
