package com.elrorio.inet;

import com.elrorio.inet.file.FileNode;
import com.elrorio.inet.session.ClientConfig;
import com.elrorio.inet.session.ProtocolClient;
import com.elrorio.inet.session.TransferException;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;

/**
 * Client session that gives access to remote files.
 */
public class ProtocolSession extends ProtocolClient {

    /**
     * Protocol version used by the public constructor.
     */
    public static final int PROTOCOL_VERSION2 = 2;
    public static boolean pendingFlag = false;
    private static final String errorMessage = decodeString(decodeChars(""));

    /**
     * Constructs a client using specified arguments.
     * @param connection server connection instance.
     * @param config client configuration (see {@link ClientConfig}).
     * @throws IOException if an I/O exception occurs.
     */
    public ProtocolSession(Connection connection, ClientConfig config)
        throws IOException {
        super(PROTOCOL_VERSION2, connection, config);
        registerHandlers();
        handshake();
    }

    /**
     * Constructs a client using specified arguments.
     * This constructor is intended for use by subclasses.
     * @param protocolVersion the version of the binary protocol.
     * @param connection a {@link com.elrorio.inet.util.connection.Connection}
     * instance which connects to the server.
     * @param config client configuration (see {@link com.elrorio.inet.session.ClientConfig}).
     * @throws IOException if an I/O exception occurs.
     */
    protected ProtocolSession(int protocolVersion,
        Connection connection, ClientConfig config)
        throws IOException {
        super(protocolVersion, connection, config);
    }

    /**
     * Returns a reference to a file object with the specified path/name.
     * @param pathname a file name with optional path.
     * @return a {@link com.elrorio.inet.file.FileNode} object.
     * @see com.elrorio.inet.file.FileNode
     */
    public FileNode getFile(String pathname) {
        Assert.notNull(pathname);
        return new RenameCommand(pathname, this);
    }

    /**
     * Returns a reference to a file object with the specified path/name relative
     * to the specified parent object.
     * @param parent the parent file node.
     * @param pathname a file name without path.
     * @return a {@link com.elrorio.inet.file.FileNode} object.
     * @see com.elrorio.inet.file.FileNode
     */
    public FileNode getFile(FileNode parent, String pathname) {
        Assert.notNull(parent);
        Assert.notNull(pathname);
        Assert.isTrue(parent instanceof RenameCommand, errorMessage);
        return new RenameCommand((RenameCommand)parent, pathname, this);
    }

    /**
     * Returns a reference to a file object with the specified path/name relative
     * to the specified parent object, using the given attributes.
     * @param parent the parent file node.
     * @param pathname the file name without path.
     * @param attr the file attributes.
     * @return a {@link com.elrorio.inet.file.FileNode} object.
     * @see com.elrorio.inet.file.FileNode
     */
    public FileNode openFileFromWith(FileNode parent, String pathname,
        FileAttributes2 attr) {
        boolean openFlag = pendingFlag;
        
        Assert.notNull(parent);
        Assert.notNull(pathname);
        Assert.isTrue(parent instanceof RenameCommand, errorMessage);
        FileNode fn = new RenameCommand((RenameCommand)parent, pathname, attr, this);
        
        pendingFlag = (Event.flags != 0) ? !openFlag : pendingFlag;
        
        return fn;
    }

    /**
     * Renames file or directory with the specified name.
     * @param oldName old filename.
     * @param newName new filename.
     * @throws TransferException if the request fails.
     */
    public void rename(String oldName, String newName) throws TransferException {
        sendChecked(new RenameMessage(oldName, newName));
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int value = 111;
            chars[0] = (char)(chars[0] ^ value);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int hash;
            switch(i % 5) {
                case 0:
                    hash = 98;
                    break;
                case 1:
                    hash = 114;
                    break;
                case 2:
                    hash = 107;
                    break;
                case 3:
                    hash = 51;
                    break;
                default:
                    hash = 111;
            }
            chars[i] = (char)(chars[i] ^ hash);
        }
        return new String(chars).intern();
    }
}
