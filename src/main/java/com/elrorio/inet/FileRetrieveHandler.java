/*
 * Answers requests that identify a file through a data payload instead of a path. handle binds
 * this object to one event class and registers three body codecs. Each HexDataEvent3 fires a
 * ResponseEvent3 carrying the command's data and expects a VirtualFileStream as the response. It
 * then replies with that stream's file attributes, keyed by the command's timestamp.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFile;

public class FileRetrieveHandler extends AbstractCodecHandler implements FileEventHandler {

    /**
     * Registered as one shared array for every session by handle.
     */
    private static final BodyCodec[] handlers = new BodyCodec[]{
            new TimedDataSerializer(), new TimedPayloadCodec(), new LongIntMessageCodec()
    };
    private static final String className = decodeString(xorChars(""));

    @Override
    public void handle(ContextEvent2 event) {
        SessionContext sessionContext = event.getClient();
        sessionContext.bind(boundType == null ? (boundType = loadClass(className)) : boundType, this);
        registerAll(sessionContext, handlers);
    }

    /**
     * This handler has no not-found reply. A null response, a response of another type or any
     * other throwable all end in the code 4 failure reply, and setHandled runs on every path.
     */
    @Override
    public void handleEvent(HexDataEvent3 command) {
        SessionContext sessionContext = command.getSession();
        VirtualFile file;
        try {
            ResponseEvent3 event = new ResponseEvent3(sessionContext, command.getData());
            VirtualFileStream fileStream = (VirtualFileStream) event.fire().getResponse();
            file = fileStream.getFile();
            sendFileInfo(sessionContext, command.getTimestamp(), file);
        } catch (Throwable ignored) {
            sendFailure(sessionContext, command.getTimestamp());
        } finally {
            command.setHandled();
        }
    }

    protected void sendFileInfo(SessionContext sessionContext, long eventKey, VirtualFile file) {
        new ValueEvent(sessionContext, eventKey, new FileAttributes(file.asFileInfo())).send();
    }

    protected void sendFailure(SessionContext sessionContext, long eventKey) {
        new IndexedLongCommand(sessionContext, eventKey, 4).send();
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) {
            a[i] ^= (char) vk(i);
        }
        return new String(a).intern();
    }

    private static char[] xorChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) a[0] ^= (char) m_original;
        return a;
    }

    private static int vk(int idx) {
        switch (idx % 5) {
            case 0:
                return 0x03;
            case 1:
                return 0x30;
            case 2:
                return 0x5C;
            case 3:
                return 0x26;
            default:
                return m_original;
        }
    }

    static Class boundType;
    private static final int m_original = 0x77;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
