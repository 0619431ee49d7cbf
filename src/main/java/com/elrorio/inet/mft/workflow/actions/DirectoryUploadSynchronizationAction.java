/*
 * Mirrors a local directory onto a remote directory as a workflow action configured through bean
 * properties. execute makes a File from sourceDirectory and a RemoteSite from the inherited host,
 * credentials and port plus destinationDirectory. It builds a SyncClient with the chosen
 * synchronization mode, transfer mode and debug stream, then passes both to client.download. The
 * listener added in createClient turns every transferred entry into an UploadEvent for the
 * inherited upload method. The client's output is closed in finally, and resultMessage is set only
 * when download returns normally.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.RemoteSite;
import com.elrorio.SyncAdapter;
import com.elrorio.SyncClient;
import com.elrorio.SyncEvent;
import com.elrorio.inet.ftp.UploadEvent;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;

public class DirectoryUploadSynchronizationAction extends AbstractFtpAction {

    /**
     * Assigned once in the static initializer below; the connection names and sync names are
     * reused as the choice lists of two descriptors.
     */
    private static final String SYNC_TIMESTAMP;
    private static final String SYNC_FILESIZE;
    private static final String SYNC_CHECKSUM;
    private static final String FTP_REGULAR;
    private static final String SFTP_SSH;
    private static final String FTP_SSL;
    private static final String FTP_IMPLICIT;
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;

    /**
     * Set through the setters below and read by execute without checks; a null sourceDirectory
     * makes new File throw NullPointerException before any connection is attempted.
     */
    private String connectionType;
    private String destinationDirectory;
    private String sourceDirectory;
    private String synchronizationMode;
    
    /**
     * Returns the shared static array, not a copy, so changes to it affect every instance.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setSourceDirectory(String sourceDirectory) {
        this.sourceDirectory = sourceDirectory;
    }

    public String getSourceDirectory() {
        return sourceDirectory;
    }

    public void setSynchronizationMode(String synchronizationMode) {
        this.synchronizationMode = synchronizationMode;
    }

    public String getSynchronizationMode() {
        return synchronizationMode;
    }

    protected void execute() throws Exception {
        File sourceFile = new File(sourceDirectory);
        RemoteSite destination = createDestination();

        // Created outside the try block, so an IOException from createClient skips the close in
        // finally.
        SyncClient client = createClient();
        try {
            client.download(sourceFile, destination);
            // Built as strings[0], destinationDirectory, strings[1], and assigned only after
            // download completes without an exception.
            resultMessage = new StringBuffer().append(strings[0]).append(destinationDirectory).append(strings[1]).toString();
        } finally {
            // Executes on both success and failure; an exception from download still propagates
            // after the close.
            IOTools.close(client.getOutput());
        }
    }

    /**
     * The remote directory here is destinationDirectory, the target side of this transfer, while
     * the inherited host settings and connectionType come from the shared action properties.
     */
    private RemoteSite createDestination() {
        RemoteSite destination = new RemoteSite(hostname, username, password);
        destination.setPort(port);
        destination.setRemoteDir(destinationDirectory);
        FtpSyncTools.setConnectionType(destination, connectionType);
        return destination;
    }

    private SyncClient createClient() throws IOException {
        SyncClient client = new SyncClient();
        FtpSyncTools.setSynchronizationMode(client, synchronizationMode);
        FtpSyncTools.setTransferMode(client, transferMode);
        FtpSyncTools.setDebugStream(client, createDebugStream());
        client.addListener(new SyncAdapter() {
            public void transfer(SyncEvent fileEntry) {
                // For a path x/y/z.dat the event receives name z.dat and parent x/y; a path with
                // no separator yields a null parent.
                File file = new File(fileEntry.getPath());
                UploadEvent event = new UploadEvent(fileEntry.getOwner(), file.getName(), file.getParent(),
                                                    fileEntry.getModified(), fileEntry.getAccessed());
                // Forwards each transferred entry to the inherited upload handler, one call per
                // event.
                upload(event);
            }
        });
        return client;
    }

    // Single-character input gets an extra XOR before decoding.
    private static char[] toXorChars(String s) {
        // Alters only an input of length one; zero-length and longer inputs are returned unchanged
        // in a fresh array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '"';
        }
        return chars;
    }

    // Reverses the string obfuscation with a rotating five-key XOR.
    private static String decodeString(char[] chars) {
        // Index mod 5 selects the key, so for indexes 0 to 6 the keys used are the first, second,
        // third, fourth, fifth, first and second; the array is rewritten in place and the result
        // interned.
        char[] __chars = chars;
        int __size = __chars.length;
        for (int __i = 0; __i < __size; __i++) {
            char __c = __chars[__i];
            switch (__i % 5) {
                case 0:
                    __c ^= ';';
                    break;
                case 1:
                    __c ^= ';';
                    break;
                case 2:
                    __c ^= 'J';
                    break;
                case 3:
                    __c ^= '1';
                    break;
                default:
                    __c ^= '"';
                    break;
            }
            __chars[__i] = __c;
        }
        return new String(__chars).intern();
    }

    static {
        // Executed once when the class initializes; the name constants are assigned ahead of
        // DESCRIPTORS, which uses them as choice lists.
        SYNC_TIMESTAMP = decodeString(toXorChars(""));
        DESCRIPTION = decodeString(toXorChars(""));
        SYNC_FILESIZE = decodeString(toXorChars(""));
        FTP_SSL = decodeString(toXorChars(""));
        FTP_REGULAR = decodeString(toXorChars(""));
        SFTP_SSH = decodeString(toXorChars(""));
        SYNC_CHECKSUM = decodeString(toXorChars(""));
        FTP_IMPLICIT = decodeString(toXorChars(""));
        // Ten entries plus LOG_ACTION_DESCRIPTOR; here the DirectoryField entry is sixth, before a
        // plain entry, and the FileField entry alone passes false.
        DESCRIPTORS = (new PropertyDescriptor[] {
            new PropertyDescriptor(decodeString(toXorChars("")), true), new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(21, 1, 65535, 1)), new PropertyDescriptor(decodeString(toXorChars("")), true), new PropertyDescriptor(decodeString(toXorChars("")), true, new PasswordField()), new PropertyDescriptor(decodeString(toXorChars("")), true, new ChoiceField(new String[] {
                FTP_REGULAR, SFTP_SSH, FTP_SSL, FTP_IMPLICIT
            })), new PropertyDescriptor(decodeString(toXorChars("")), true, new DirectoryField()), new PropertyDescriptor(decodeString(toXorChars("")), true), new PropertyDescriptor(decodeString(toXorChars("")), true, new ChoiceField(new String[] {
                decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
            })), new PropertyDescriptor(decodeString(toXorChars("")), true, new ChoiceField(new String[] {
                SYNC_TIMESTAMP, SYNC_FILESIZE, SYNC_CHECKSUM
            })), new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR
        });
    }

    /**
     * Two fragments placed around destinationDirectory when building resultMessage.
     */
    private static final String strings[];

    static {
        strings = (new String[] {
            decodeString(toXorChars("")), decodeString(toXorChars(""))
        });
    }

}
