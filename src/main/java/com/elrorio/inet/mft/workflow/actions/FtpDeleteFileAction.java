/*
 * Deletes one remote file, or every remote file matching a pattern, over an FTP command channel as
 * a workflow action. The bean setters supply the settings. execute() then opens a channel from
 * createFtp(), changes to the remote directory when one is given, deletes, and stores a summary in
 * resultMessage. A finally block disconnects the channel and closes its connection whether or not
 * the delete throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.CommandChannel;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpDeleteFileAction extends AbstractFtpAction {
    private String fileName;
    private String remoteDirectory;
    /**
     * When true, fileName goes to deleteFilesMatching as a pattern instead of to deleteFile as a
     * single name.
     */
    private boolean regularExpression;
    private static final String DESCRIPTION = decodeString(stringToChars(""));
    /**
     * Message fragments for execute(): after a pattern delete, entries 2 and 0 go before and after
     * the file name; after a single delete, entries 3 and 1 do.
     */
    private static final String[] strings = new String[]{
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };
    /**
     * Returned as is by getPropertyDescriptors(), with the shared LOG_ACTION_DESCRIPTOR last after
     * this action's own entries.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(stringToChars("")), true),
        new PropertyDescriptor(decodeString(stringToChars("")), true, new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(decodeString(stringToChars("")), true),
        new PropertyDescriptor(decodeString(stringToChars("")), true, new PasswordField()),
        new PropertyDescriptor(decodeString(stringToChars("")), true),
        new PropertyDescriptor(decodeString(stringToChars("")), false),
        new PropertyDescriptor(decodeString(stringToChars("")), true, new BooleanField(false)),
        new PropertyDescriptor(decodeString(stringToChars("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }

    public boolean isRegularExpression() {
        return regularExpression;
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
            // The directory changes only for a string that StringTools.isValidString accepts;
            // otherwise the delete runs in the channel's current directory.
            if (StringTools.isValidString(remoteDirectory)) {
                ftp.changeDirectory(remoteDirectory);
            }
            if (regularExpression) {
                ftp.deleteFilesMatching(fileName);
                resultMessage = (new StringBuffer(strings[2])).append(fileName).append(strings[0]).toString();
                // Returns only when AbstractRemoteAction.controlFlowFlag is false. When it is
                // true, control falls through to deleteFile below, and resultMessage is
                // overwritten.
                if (!AbstractRemoteAction.controlFlowFlag) {
                    return;
                }
            }
            ftp.deleteFile(fileName);
            resultMessage = (new StringBuffer(strings[3])).append(fileName).append(strings[1]).toString();
        } finally {
            // Disconnect runs first, then the connection from getConnection() is closed, on
            // success and on failure alike.
            ftp.disconnect();
            IOTools.close(ftp.getConnection());
        }
    }

    // Single-character literals get an extra XOR on their only character.
    private static char[] stringToChars(String value) {
        // A length-1 literal is XORed with 47 here and with 8 again at index 0 in decodeString, a
        // net XOR of 39. Longer or empty literals pass through unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 47);
        }
        return chars;
    }

    // XOR-decodes an obfuscated literal with a five-byte repeating key.
    private static String decodeString(char[] chars) {
        // The key for each char is chosen by its index modulo 5, so index 7 gives 7 % 5 = 2 and
        // key 55. The array is changed in place, and intern() makes equal results share one String
        // instance.
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0 -> 8;
                case 1 -> 4;
                case 2 -> 55;
                case 3 -> 118;
                default -> 47;
            });
        }
        return new String(chars).intern();
    }
}
