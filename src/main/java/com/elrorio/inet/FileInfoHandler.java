/*
 * Answers file-information requests. handle binds this handler to the session context under a
 * class loaded by name and registers its three body codecs. process resolves the request text as a
 * child of the session workspace and sends the file's FileInfo back in a one-entry
 * SegmentArrayEvent. If anything fails, it sends an IndexedLongCommand failure reply instead. Both
 * replies reuse the request's timestamp as their packet id, and the request is marked handled
 * either way.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.util.FileInfo;

/**
 * Replies to file information requests.
 */
public class FileInfoHandler extends AbstractCodecHandler implements ChannelHandler {
    private static final BodyCodec[] handlers;

    static Class boundClass;

    private static final String label = decodeString(decodeChars(""));

    static {
        handlers = new BodyCodec[] {
            new IdBytesCodec(),
            new ArrayPayloadCodec(),
            new LongIntMessageCodec()
        };
    }

    public void handle(ContextEvent2 e) {
        final SessionContext context = e.getClient();
        context.bind(boundClass == null ? (boundClass = loadClass(label)) : boundClass, this);
        registerAll(context, handlers);
    }

    public void process(final TextCommand command) {
        final SessionContext context = command.getContext();

        // Catching Throwable means any failure in the workspace lookup, the child lookup or the
        // conversion becomes a failure reply rather than propagating.
        try {
            final VirtualFolder ws = getWorkspace(context);
            final VirtualFile f = ws.getChild(command.getText());
            final FileInfo info = f.asFileInfo();

            // Replaces the name from asFileInfo with the file's raw path, and an empty raw path
            // gives an empty name.
            info.setName(f.getRawPath().length() != 0
                ? f.getRawPath() : "");

            sendFileInfo(context, command.getTimestamp(), info);
        } catch (final Throwable e) {
            sendFailure(context, command.getTimestamp());
        } finally {
            command.setHandled();
        }
    }

    protected void sendFileInfo(final SessionContext context, final long packetId,
                                final FileInfo fileInfo) {
        final SegmentArrayEvent command = new SegmentArrayEvent(context, packetId,
                new FileEntry[] {new FileEntry(fileInfo)});
        command.send();
    }

    protected void sendFailure(final SessionContext context, final long packetId) {
        // The failure reply carries the request's packet id, so the requester can match it to its
        // request.
        final IndexedLongCommand command = new IndexedLongCommand(context, packetId, 4);
        command.send();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 123;
        }

        return c;
    }

    private static String decodeString(char[] c) {
        int i = 0;

        for (int n = c.length; i < n; ++i) {
            // Each character is XORed with a mask picked by its index modulo 5, and the result is
            // interned.
            c[i] = (char) (c[i] ^ getMask(i));
        }

        return (new String(c)).intern();
    }

    private static int getMask(int i) {
        switch (i % 5) {
            case 0:
                return 23;
            case 1:
                return 52;
            case 2:
                return 127;
            case 3:
                return 7;
            default:
                return 123;
        }
    }
}
