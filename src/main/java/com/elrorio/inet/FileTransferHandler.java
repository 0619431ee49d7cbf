package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFile;

public class FileTransferHandler extends AbstractCodecHandler implements TransferEventHandler7 {

    private final static BodyCodec[] handlers = {
        new BinaryPacketCodec(), new TimedPayloadCodec(), new LongIntMessageCodec()
    };
    static Class handlerClass = null;
    private final static String className = decodeString(xorChars(""));

    public void handle(ContextEvent2 event) {
        SessionContext client = event.getClient();
        client.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, this);
        registerAll(client, handlers);
    }

    public void onEvent(StringArgumentCommand event) {
        SessionContext context = event.getSession();
        try {
            VirtualFile probed = getWorkspace(context).getChild(event.getText());
            if (probed.exists()) {
                sendExistingFile(context, event.getTimestamp(), probed);
            }
            else { sendStatus(context, event.getTimestamp()); }
        }
        catch (Throwable ex) { sendError(context, event.getTimestamp()); }
        finally { event.setHandled(); }
    }

    protected void sendExistingFile(SessionContext context, long messageId, VirtualFile f) {
        new ValueEvent(context, messageId, new FileAttributes(f.asFileInfo())).send();
    }

    protected void sendStatus(SessionContext context, long messageId) {
        new IndexedLongCommand(context, messageId, 2).send();
    }

    protected void sendError(SessionContext context, long messageId) {
        new IndexedLongCommand(context, messageId, 4).send();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorChars(String str) {
        char[] chrs = str.toCharArray();
        if (chrs.length == 1) {
            chrs[0] = (char)(113 ^ chrs[0]);
        }
        return chrs;
    }

    private static String decodeString(char[] chrs) {
        char[] devert = chrs;
        for (int cnt = 0, bigEnd = devert.length; cnt < bigEnd; cnt++) {
            devert[cnt] = (char)(devert[cnt] ^ (new int[]{108, 52, 115, 7, 113}[cnt % 5]));
            bigEnd = devert.length;
        }
        return new String(devert).intern();
    }
}
