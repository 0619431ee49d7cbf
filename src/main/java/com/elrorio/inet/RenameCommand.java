/*
 * Remote file node whose moveTo renames the file on the server through the protocol session and
 * then takes the target's path as its own.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.FileNode;
import com.elrorio.inet.session.RemoteFile2;
import com.elrorio.inet.session.TransferException;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class RenameCommand extends RemoteFile2 {

    private static final String message = decode(toChars(""));

    public RenameCommand(String path, ProtocolSession client) {
        super(path, client);
    }

    public RenameCommand(RenameCommand parent, String str, ProtocolSession ftpSession) {
        super(parent, str, ftpSession);
    }

    protected RenameCommand(RenameCommand parent, String str, FileAttributes2 fileAttributes2, ProtocolSession ftpSession) {
        super(parent, str, fileAttributes2, ftpSession);
    }

    public void moveTo(FileNode file) throws TransferException {
        // The static pending flag is read before the rename, so a change to it during the call
        // does not affect the count.
        boolean flagVital = ProtocolSession.pendingFlag;
        Assert.notNull(file);
        // Only another RemoteFile2 is accepted as a target, and its path is passed as the new
        // name.
        Assert.isTrue(file instanceof RemoteFile2, message);
        String newFileName = file.getPath2();
        ((ProtocolSession) client).rename(path, newFileName);
        // The path changes only after rename returns, so if rename throws, the node keeps its old
        // path.
        path = newFileName;
        if (flagVital)
            Event.handledCount++;
    }

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'u');
        }
        return chars;
    }

    private static String decode(char[] chars) {
        char[] decoded = chars;
        for (int i = 0; i < decoded.length; i++) {
            decoded[i] = (char) (decoded[i] ^ ((i % 5 == 0) ? 'I' : ((i % 5 == 1) ? 24 : ((i % 5 == 2) ? 2 : ((i % 5 == 3) ? 'A' : 'u')))));
        }
        return new String(decoded).intern();
    }
}
