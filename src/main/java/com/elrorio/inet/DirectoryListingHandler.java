/*
 * Serves directory listings to a session in batches. handle binds this handler to a class in the
 * session context and registers the block, array and long/int codecs the replies need. handleData
 * then sends each incoming data block as a ResponseEvent3 and takes the DirectoryListingBatcher
 * that the event yields. It replies with the next batch of entries, with status code 1 once no
 * batch remains, or with code 4 on any failure.
 */
package com.elrorio.inet;

import com.elrorio.util.FileInfo;

public class DirectoryListingHandler extends AbstractCodecHandler implements DataEventHandler3
{
    private static final String CLASS_NAME = xorToString(toXorChars(""));

    private static final BodyCodec[] CODECS = {
        new BlockCodec(),
        new ArrayPayloadCodec(),
        new LongIntMessageCodec()
    };

    public void handle(ContextEvent2 evt)
    {
        SessionContext ctx = evt.getClient();
        ctx.bind(cachedClass == null ? (cachedClass = loadClass(CLASS_NAME)) : cachedClass, this);
        registerAll(ctx, CODECS);
    }

    public void handleData(ByteDataEvent evt)
    {
        SessionContext context = evt.getContext();
        try {
            ResponseEvent3 responseEvent = new ResponseEvent3(context, evt.getData());
            AbstractBoundHandler response = responseEvent.fire().getResponse();
            // A response of any other type throws ClassCastException here, and the catch turns it
            // into the code-4 reply.
            DirectoryListingBatcher batcher = (DirectoryListingBatcher) response;
            FileInfo[] bunch = batcher.nextBatch();
            // A null batch marks the end of the listing, while an empty array still goes out as an
            // entries message.
            if (bunch != null) {
                sendEntries(context, evt.getTimestamp(), bunch);
            } else {
                sendStatus(context, evt.getTimestamp());
            }
        } catch (Throwable e) {
            sendError(context, evt.getTimestamp());
        } finally {
            // This runs on every path, so the event is marked handled even when sending the reply
            // fails.
            evt.setHandled();
        }
    }

    protected void sendEntries(SessionContext context, long id, FileInfo[] entries)
    {
        // Converts each FileInfo to a FileEntry, keeping the same order, before sending.
        FileEntry[] array = new FileEntry[entries.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = new FileEntry(entries[i]);
        }
        new SegmentArrayEvent(context, id, array).send();
    }

    protected void sendStatus(SessionContext context, long id)
    {
        new IndexedLongCommand(context, id, 1).send();
    }

    protected void sendError(SessionContext context, long id)
    {
        new IndexedLongCommand(context, id, 4).send();
    }
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    static Class cachedClass;

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {         // one-character strings get an extra xor
            chars[0] ^= 0X79;
        }
        return chars;
    }

    // decodes with a repeating five-value xor key
    private static String xorToString(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 0X0E :
                        i % 5 == 1 ? 0X46 :
                        i % 5 == 2 ? 0X1C :
                        i % 5 == 3 ? 0X23 :
                        0X79;
        }
        return new String(chars).intern();
    }
}
