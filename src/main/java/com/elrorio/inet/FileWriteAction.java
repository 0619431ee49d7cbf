package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileWriteAction extends AbstractSerializer {
    static Class cachedClass;


    public Class getType() {
        return cachedClass == null ?
                cachedClass = loadClass(strings) :
                cachedClass;
    }


    public void write(Command pTransferCommand, TransferSession pTransferSession) throws IOException {
        int mode = AbstractSerializer.counter;
        checkType(pTransferCommand);
        NamedSize command = (NamedSize) pTransferCommand;
        pTransferSession.send(SERIALIZER);
        pTransferSession.setRemoteName(command.getName());

        File file = new File(pTransferSession.getLocalFile(), checkFileName(command.getName()));
        FileOutputStream out = new FileOutputStream(file);
        try {
            pTransferSession.downloadStream(out, command.getSize());
            pTransferSession.checkReply(pTransferSession.receive());
            pTransferSession.send(SERIALIZER);
        } finally {
            IOTools.close(out);
        }
        if (pTransferSession.getOffset() != null) {
            file.setLastModified(pTransferSession.getOffset().getLocalTime());
            pTransferSession.setOffset((TransferInfo) null);
        }
        if (mode != 0) {
            Event.count++;
        }
    }

    private static String checkFileName(String name) throws IOException {
        if (name == null || name.length() == 0 || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0
                || new File(name).isAbsolute()) {
            throw new IOException("Invalid file name: " + name);
        }
        return name;
    }

    // Class initialization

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
            chars[0] ^= 0x4b;
        }

        return chars;
    }

    private static String decode(char[] chars) {
        char[] xor = chars;
        for (int i = 0, l = xor.length; i < l; i++) {
            xor[i] ^= i % 5 == 0 ? '\"' :
                    i % 5 == 1 ? ' ' :
                            i % 5 == 2 ? 'u' :
                                    i % 5 == 3 ? '\u0005' :
                                            'K';
        }
        return new String(xor).intern();
    }
}
