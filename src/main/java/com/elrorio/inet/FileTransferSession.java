/*
 * Session client on top of FileSystemClient, with session type 4, that builds file entries and
 * sends attribute and handle requests. The public constructor registers message handlers and then
 * performs the handshake, in that order. The protected constructor does neither, so a subclass
 * that calls it must do both itself. Attribute queries share the flag set from createConfig, and
 * the attribute setters and getHandle2 cast the supplied attributes to SessionSettings before
 * sending.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.FileAccessOptions;
import com.elrorio.inet.file.FileNode;
import com.elrorio.inet.file.FileOpenOptions;
import com.elrorio.inet.session.ClientConfig;
import com.elrorio.inet.session.TransferException;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;

public class FileTransferSession extends FileSystemClient {
    //~ Static fields/initializers -------------------------------------------

    /**
     * Session type.
     */
    public static final int sessionType = 4;

    //~ Constructors ---------------------------------------------------------

    /**
     * Constructor.
     *
     * @param connection connection to remote host
     * @param config     session configuration
     * @throws IOException if an I/O error occurs
     */
    public FileTransferSession(Connection connection, ClientConfig config) throws IOException {
        super(sessionType, connection, config);

        // Registration runs before the handshake, so the handler table is complete when the
        // handshake starts.
        registerHandlers();
        handshake();
    }

    /**
     * Constructor.
     *
     * @param sessionType session type
     * @param connection  connection to remote host
     * @param config      session configuration
     * @throws IOException if an I/O error occurs
     */
    protected FileTransferSession(int sessionType, Connection connection, ClientConfig config)
        throws IOException {
        super(sessionType, connection, config);
    }

    protected void registerHandlers() {
        // Calls the superclass registration first, so these three codes are added on top of its
        // set.
        super.registerHandlers();

        // handler classes are loaded lazily and cached
        registerHandler(105, handlerClass105 == null ? (handlerClass105 = loadClass4(strings[2])) : handlerClass105);
        registerHandler(104, handlerClass104 == null ? (handlerClass104 = loadClass4(strings[4])) : handlerClass104);
        registerHandler(101, handlerClass101 == null ? (handlerClass101 = loadClass4(strings[3])) : handlerClass101);
    }

    public FileNode getFile(String fileName) {
        Assert.notNull(fileName);

        return new ExtendedFileEntry(fileName, this);
    }

    public FileNode getFile(FileNode root, String fileName) {
        Assert.notNull(root);
        Assert.notNull(fileName);
        // Only entries created by this class can serve as parents; any other FileNode fails the
        // assertion.
        Assert.isTrue(root instanceof ExtendedFileEntry, strings[1]);

        return new ExtendedFileEntry((ExtendedFileEntry) root, fileName, this);
    }

    public FileNode openFileFromWith(FileNode root, String fileName, FileAttributes2 attributes) {
        Assert.notNull(root);
        Assert.notNull(fileName);
        Assert.isTrue(root instanceof ExtendedFileEntry, strings[1]);
        // A null attributes argument also fails here, because instanceof is false for null.
        Assert.isTrue(attributes instanceof SessionSettings, strings[0]);

        return new ExtendedFileEntry(
            (ExtendedFileEntry) root, fileName, (SessionSettings) attributes, this);
    }

    public void setAttributesByName(String handle, FileAttributes2 attributes)
        throws TransferException {
        // Unlike openFileFromWith there is no type check, so attributes of another FileAttributes2
        // type fail with ClassCastException.
        sendChecked(new ReadableEntry(handle, (SessionSettings) attributes));
    }

    public FileAttributes2 getAttributes(String fileName) throws TransferException {
        return requestAttributes(new FlaggedMessage(fileName, createConfig()));
    }

    /**
     * Each call returns a fresh FlaggedOptions with four flags set, and all three attribute
     * queries use it, so a subclass overriding this changes all three.
     */
    protected FlaggedOptions createConfig() {
        FlaggedOptions config = new FlaggedOptions();
        config.setCompressed();
        config.setReusable();
        config.setEncrypted();
        config.setDetached();

        return config;
    }

    /**
     * Follows the same request path as getAttributes and differs only in the message class it
     * sends.
     */
    public FileAttributes2 getLinkAttributes(String fileName) throws TransferException {
        return requestAttributes(new FlaggedMessage3(fileName, createConfig()));
    }

    /**
     * Looks attributes up by handle instead of by name, again with the createConfig flags.
     */
    public FileAttributes2 getAttributesByHandle(byte[] handle) throws TransferException {
        return requestAttributes(new FlaggedMessage2(handle, createConfig()));
    }

    public void setAttributes(String handle, FileAttributes2 attributes)
        throws TransferException {
        // Sends the same ReadableEntry message as setAttributesByName.
        sendChecked(new ReadableEntry(handle, (SessionSettings) attributes));
    }

    public void setAttributesByHandle(byte[] handle, FileAttributes2 attributes)
        throws TransferException {
        // The handle form sends a StateDeserializer message rather than a ReadableEntry.
        sendChecked(new StateDeserializer(handle, (SessionSettings) attributes));
    }

    public byte[] getHandle2(String fileName, FileOpenOptions fileOpenOptions,
                             FileAccessOptions fileAccessOptions,
                             FileAttributes2 attributes) throws TransferException {
        // The attributes are cast to SessionSettings without a check, as in the setters.
        return requestHandle(new SerializableMessage(fileName, fileOpenOptions, fileAccessOptions,
            (SessionSettings) attributes));
    }

    //~ Class initialization constants --------------------------------

    private static final String[] strings;

    static {
        String[] strs = new String[5];
        strs[0] = decodeString(decodeChars(""));
        strs[1] = decodeString(decodeChars(""));
        strs[2] = decodeString(decodeChars(""));
        strs[3] = decodeString(decodeChars(""));
        strs[4] = decodeString(decodeChars(""));
        strings = strs;
    }

    //~ Class accessors and helpers ------------------------------------------

    static Class handlerClass105;
    static Class handlerClass104;
    static Class handlerClass101;

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the cause attached, so
     * registerHandlers needs no try block.
     */
    static Class loadClass4(String string) {

        Class class_;
        try {
            class_ = Class.forName(string);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
        return class_;

    }

    private static char[] decodeChars(String s) {

        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 36;
        return chars;
    }

    private static String decodeString(char[] chars) {

        char[] chs = chars;

        // Each char is XORed with one of five values picked by its index modulo 5, and the result
        // is interned.
        for (int i = 0, len = chs.length; i < len; i++) {
            char ch = chs[i];
            chs[i] = (char) (ch ^ ((i % 5 == 0) ? 17
                : ((i % 5 == 1) ? 23 : ((i % 5 == 2) ? 92 : ((i % 5 == 3) ?
            47 : 36)))));

        }

        return new String(chs).intern();
    }

}
