package com.elrorio.inet;

import com.elrorio.inet.vfs.ModifyCheckCommand;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

public class RemoteFileTransferHandler extends AbstractCodecHandler implements ResponseListener2 {

    private static final BodyCodec[] handlers = {
            new PacketCodec2(),
            new LongIntMessageCodec()
    };


    public void handle(ContextEvent2 pEvent) {
        SessionContext ctx = pEvent.getClient();
        ctx.bind(cachedClass == null ?
                cachedClass = loadClass(strings) :
                cachedClass, this);
        registerAll(ctx, handlers);
    }


    public void process(DataCommand pRequest) {
        SessionContext ctx = pRequest.getSession();
        try {
            VirtualFile targetFile = getWorkspace(ctx).getChild(pRequest.getPayloadString());
            processFile(ctx, targetFile);
            applyModificationTime(targetFile, pRequest);
            reportSuccess(ctx, pRequest.getTimestamp());
        } catch (Throwable e) {
            reportFailure(ctx, pRequest.getTimestamp(), e);
        } finally {
            pRequest.setHandled();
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


    protected void applyModificationTime(VirtualFile pTargetFile, DataCommand pRequest) throws IOException {
        Long modificationTime = pRequest.getOptions().getModifiedTime();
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
            chars[0] ^= 0x5;
        }

        return chars;
    }

    private static String decode(char[] chars) {
        char[] xor = chars;
        for (int i = 0, l = xor.length; i < l; i++) {
            xor[i] ^= i % 5 == 0 ? 'V' :
                    i % 5 == 1 ? '\f' :
                            i % 5 == 2 ? '\u0005' :
                                    i % 5 == 3 ? 'Q' :
                                            '\u0005';
        }
        return new String(xor).intern();
    }
}
