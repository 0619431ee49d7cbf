/*
 * Handles a StringValue command by resolving its value against the session's local folder,
 * checking that the result stays inside it, and creating it as a directory if it does not exist.
 * On success the folder becomes the session's local file, any pending time offset is applied to
 * its modification time and cleared, and SERIALIZER is sent on the session. A path outside the
 * base, an existing regular file, or a failed mkdir ends in an IOException with errorMessages[1].
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.IOException;

/**
 * Handles a folder command by creating the folder under the session's
 * local folder and making it the session's local folder.
 */
public final class FolderHandler extends AbstractSerializer {

    /**
     * Lazily filled in getType from errorMessages[0] and reused afterwards.
     */
    static Class cachedClass;
    private static final String[] errorMessages =
    new String[]{decodeString(toChars("")),
                 decodeString(toChars(""))};

    public Class getType() {
        if (cachedClass == null) {
            cachedClass = loadClass(errorMessages[0]);
        }
        return cachedClass;
    }

    public void write(Command obj, TransferSession session) throws IOException {
        int counter = AbstractSerializer.counter;
        checkType(obj);

        String path = ((StringValue)obj).getValue();
        File file = new File(session.getLocalFile(), path);
        // Adding "." makes the canonical path of base resolve to the local folder itself, the root
        // that isWithin checks against.
        File base = new File(session.getLocalFile(), ".");

        // Rejects escapes through "..": with local folder /data/s, the path "../x" becomes
        // /data/x, which is not under /data/s/, so an IOException is thrown.
        if (!isWithin(base, file)) {
            throw new IOException(errorMessages[1]);
        }

        // Proceeds only if the target is not a regular file and either already exists or mkdir
        // creates it. mkdir creates only the last path element, so a missing parent makes it fail.
        if (!file.isFile() && (file.exists() || file.mkdir())) {
            // The offset is used once: its local time goes onto the folder, then it is cleared so
            // later commands do not reapply it.
            if (session.getOffset() != null) {
                file.setLastModified(session.getOffset().getLocalTime());
                session.setOffset(null);
            }
            
            session.setLocalFile(file);
            session.send(SERIALIZER);
            // The shared counter is incremented and stored back only when Event.flags is nonzero.
            if (Event.flags != 0) {
                counter++;
                AbstractSerializer.counter = counter;
            }
        } else {
            throw new IOException(errorMessages[1]);
        }
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links and may throw
     * IOException. The base itself counts as within. Appending a separator keeps a sibling such as
     * /data/s2 from matching base /data/s.
     */
    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError with the original as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a single-character input is altered, XORed with 36.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int value = 36;
            chars[0] = (char)(chars[0] ^ value);
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by index mod 5, then interns the string.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int hash;
            switch(i % 5) {
                case 0:
                    hash = 5;
                    break;
                case 1:
                    hash = 96;
                    break;
                case 2:
                    hash = 3;
                    break;
                case 3:
                    hash = 33;
                    break;
                default:
                    hash = 36;
            }
            chars[i] = (char)(chars[i] ^ hash);
        }
        return new String(chars).intern();
    }
}
