/*
 * Answers file-metadata queries for a session. At session start, handle binds this object to one
 * event class and registers three body codecs. Each ByteDataCommand is then resolved against the
 * session workspace and answered with the file's attributes, a not-found code or a failure code.
 * Every reply reuses the command's timestamp as its event key.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFile;

public class FileQueryHandler extends AbstractCodecHandler implements TransferEventHandler3 {

    /**
     * Shared by all sessions, since each handle call registers this same array.
     */
    private static final BodyCodec[] handlers = new BodyCodec[]{
            new ByteDataCodec(), new TimedPayloadCodec(), new LongIntMessageCodec()
    };
    private static final String className = decodeString(xorChars(""));

    @Override
    public void handle(ContextEvent2 event) {
        SessionContext sessionContext = event.getClient();
        sessionContext.bind(boundType == null ? (boundType = loadClass(className)) : boundType, this);
        registerAll(sessionContext, handlers);
    }

    /**
     * Any throwable, including one raised while sending the info or not-found reply, is answered
     * with code 4. setHandled runs on every path.
     */
    @Override
    public void onEvent(ByteDataCommand byteDataCmd2) {
        SessionContext context = byteDataCmd2.getSession();
        try {
            VirtualFile file = getWorkspace(context).getChild(byteDataCmd2.getText());
            if (file.exists()) {
                sendFileInfo(context, byteDataCmd2.getTimestamp(), file);
            } else {
                sendNotFound(context, byteDataCmd2.getTimestamp());
            }
        } catch (Throwable ignored) {
            sendFailure(context, byteDataCmd2.getTimestamp());
        } finally {
            byteDataCmd2.setHandled();
        }
    }

    protected void sendFileInfo(SessionContext context, long eventKey, VirtualFile file) {
        new ValueEvent(context, eventKey, new FileAttributes(file.asFileInfo())).send();
    }

    /**
     * Code 2 marks a missing file, while sendFailure uses code 4 for errors.
     */
    protected void sendNotFound(SessionContext context, long eventKey) {
        new IndexedLongCommand(context, eventKey, 2).send();
    }

    protected void sendFailure(SessionContext context, long eventKey) {
        new IndexedLongCommand(context, eventKey, 4).send();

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
                return 0x21;
            case 1:
                return 0x7F;
            case 2:
                return 0x36;
            case 3:
                return 0x42;
            default:
                return m_original;
        }
    }

    /**
     * Cached on the first handle call. It is unsynchronized, so concurrent first sessions may each
     * load it.
     */
    static Class boundType;
    private static final int m_original = 0x38;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
