/*
 * Deletes a remote directory over a CommandChannel. With recursive set, it issues one
 * deleteDirectory call with recursive true. Otherwise it enters the directory, deletes its plain
 * files, and removes the directory only if a fresh listing then passes isEmptyDir. When the shared
 * singleIteration flag is set, both paths run and the directory delete is also issued after the
 * contents step. The connection is always disconnected and its socket closed in finally.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.CommandChannel;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

public class FtpDeleteDirectoryAction extends AbstractFtpAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String remoteDirectory;
    /**
     * Starts as true, the same value passed to the BooleanField of its descriptor.
     */
    private boolean recursive = true;
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    protected void execute() throws Exception {
        CommandChannel ftp = createFtp();
        try {
            ftp.connect();
            if (recursive) {
                ftp.deleteDirectory(remoteDirectory, recursive);
            }
            // Also entered after a recursive delete when singleIteration is set, so the server is
            // asked to enter and list a directory it may already have removed.
            if (!recursive || AbstractRemoteAction.singleIteration) {
                // Non-recursive: remove the plain files first, then the directory once it is empty
                String originalDirectory = ftp.getCurrentDirectory();
                // The starting directory is saved before changing into remoteDirectory so it can
                // be re-entered before deleteDirectory, which is then given the same path used
                // here.
                ftp.changeDirectory(remoteDirectory);
                // An empty directory skips the file pass and is removed straight away from the
                // original directory.
                if (!isEmptyDir(ftp.listFiles())) {
                    deleteDirectoryContents(ftp, originalDirectory);
                    if (AbstractRemoteAction.singleIteration) {
                        ftp.changeDirectory(originalDirectory);
                        ftp.deleteDirectory(remoteDirectory, recursive);
                    }
                } else {
                    ftp.changeDirectory(originalDirectory);
                    ftp.deleteDirectory(remoteDirectory, recursive);
                }
            }

            // The message is strings[1], remoteDirectory, then strings[0].
            resultMessage = new StringBuffer().append(strings[1]).append(remoteDirectory).append(strings[0]).toString();
        } finally {
            // Both calls run even when connect or a delete throws, but if disconnect itself
            // throws, the socket close is skipped.
            ftp.disconnect();
            IOTools.close(ftp.getSocket());
        }
    }

    /**
     * Deletes entries by name relative to the current directory, so the caller must already be
     * inside remoteDirectory; subdirectories are left alone, so with a.txt and sub/ only a.txt
     * goes, the listing stays non-empty and nothing more is removed.
     */
    private void deleteDirectoryContents(CommandChannel ftp, String originalDirectory) throws Exception {
        Enumeration files = ftp.listFiles();
        FtpFile file = null;
        while (files.hasMoreElements()) {
            file = (FtpFile) files.nextElement();
            if (!file.isDirectory()) {
                ftp.deleteFile(file.getName());
            }

            if (AbstractRemoteAction.singleIteration) {
                break;
            }
        }
        // A second listFiles call re-reads the server state after the deletes rather than reusing
        // the first listing.
        if (isEmptyDir(ftp.listFiles())) {
            ftp.changeDirectory(originalDirectory);
            ftp.deleteDirectory(remoteDirectory, recursive);
        }
    }

    // Single-character input gets an extra XOR before decoding.
    private static char[] toXorChars(String s) {
        // Only an input of length one is altered; other lengths are returned unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= ')';
        }
        return chars;
    }

    // Reverses the string obfuscation with a rotating five-key XOR.
    private static String decodeString(char[] chars) {
        // Each char is XORed with the key chosen by its index mod 5; the array is rewritten in
        // place and the result interned.
        char[] __chars = chars;
        int __size = __chars.length;
        for (int __i = 0; __i < __size; __i++) {
            char __c = __chars[__i];
            switch (__i % 5) {
                case 0:
                    __c ^= 'V';
                    break;
                case 1:
                    __c ^= '\b';
                    break;
                case 2:
                    __c ^= 'g';
                    break;
                case 3:
                    __c ^= 'v';
                    break;
                default:
                    __c ^= ')';
                    break;
            }
            __chars[__i] = __c;
        }
        return new String(__chars).intern();
    }

    static {
        DESCRIPTION = decodeString(toXorChars(""));
        // Seven entries plus LOG_ACTION_DESCRIPTOR, the sixth being the BooleanField built with
        // true.
        DESCRIPTORS = (new PropertyDescriptor[] {
            new PropertyDescriptor(decodeString(toXorChars("")), true), new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(21, 1, 65535, 1)), new PropertyDescriptor(decodeString(toXorChars("")), true), new PropertyDescriptor(decodeString(toXorChars("")), true, new PasswordField()), new PropertyDescriptor(decodeString(toXorChars("")), true), new PropertyDescriptor(decodeString(toXorChars("")), true, new BooleanField(true)), new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR
        });
    }

    private static final String strings[];

    static {
        // Two fragments around remoteDirectory: index 1 precedes it in the result message and
        // index 0 follows it.
        strings = (new String[] {
            decodeString(toXorChars("")), decodeString(toXorChars(""))
        });
    }

}
