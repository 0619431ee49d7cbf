package com.elrorio.inet;

import com.elrorio.inet.vfs.ModifyCheckCommand;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

public class LocalFileTransferHandler extends AbstractCodecHandler implements MessageEventHandler6 {

    private static final BodyCodec[] handlers = {
            new MessageSerializer(),
            new LongIntMessageCodec()
    };


    public void handle(ContextEvent2 pEvent) {
        SessionContext ctx = pEvent.getClient();
        ctx.bind(cachedClass == null ?
                cachedClass = loadClass(strings) :
                cachedClass, this);
        registerAll(ctx, handlers);
    }


    public void onItemEvent(HexDataRequest pEvent) {
        SessionContext ctx = pEvent.getSession();
        try {
            ResponseEvent3 event = new ResponseEvent3(ctx, pEvent.getData());
            VirtualFileStream responce = (VirtualFileStream) event.fire().getResponse();
            VirtualFile targetFile = responce.getFile();
            processFile(ctx, targetFile);
            applyModificationTime(targetFile, pEvent);
            reportSuccess(ctx, pEvent.getTimestamp());
        } catch (Throwable e) {
            reportFailure(ctx, pEvent.getTimestamp(), e);
        } finally {
            pEvent.setHandled();
        }
    }


    protected void processFile(SessionContext pContext, VirtualFile pTargetFile) throws PermissionException {
        ModifyCheckCommand modifyCheck = new ModifyCheckCommand(
                pContext,
                getAccount(pContext),
                pTargetFile
        );
        modifyCheck.execute();
    }


    protected void applyModificationTime(VirtualFile pTargetFile, HexDataRequest pRequest) throws IOException {
        Long modificationTime = pRequest.getKey().getModifiedTime();
        if (modificationTime != null) {
            pTargetFile.setModificationTime(modificationTime * 1000);
        }
    }


    protected void reportSuccess(SessionContext pContext, long pIndex) {
        new IndexedLongCommand(pContext, pIndex, 0).send();
    }


    protected void reportFailure(SessionContext pContext, long pIndex, Throwable pError) {
        if (pError instanceof HandleException) {
            new IndexedLongCommand(pContext, pIndex, 3).send();
        } else {
            new IndexedLongCommand(pContext, pIndex, 4).send();
        }
    }

    // Class initialization

    static Class cachedClass;

    private static final String strings = decode(prepare(""));

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] prepare(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5a;
        }

        return chars;
    }

    private static String decode(char[] chars) {
        char[] xor = chars;
        for (int i = 0, l = xor.length; i < l; i++) {
            xor[i] ^= i % 5 == 0 ? '0' :
                    i % 5 == 1 ? '\t' :
                            i % 5 == 2 ? '^' :
                                    i % 5 == 3 ? '\u001b' :
                                            'Z';
        }
        return new String(xor).intern();
    }
}
