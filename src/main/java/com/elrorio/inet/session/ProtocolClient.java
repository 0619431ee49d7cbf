/*
 * Implements FileSystem against a remote server by writing one request packet and reading one
 * response packet per operation over a Connection. Instances are built reflectively through
 * create, using a constructor taking a Connection and a ClientConfig. The public constructor
 * registers the response packet classes the reader recognizes and then runs a version handshake
 * that stores the server's extension map. Each operation builds a request, calls the synchronized
 * send, and checks the response with checkStatus, checkOk or checkCode before unpacking the
 * expected packet type. dispose closes the reader, writer and connection and ends the log.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.AttributesMessage;
import com.elrorio.inet.DataPacket2;
import com.elrorio.inet.ExtensionMapMessage;
import com.elrorio.inet.FileAttributes2;
import com.elrorio.inet.FileHandleMessage;
import com.elrorio.inet.FileHandleMessage2;
import com.elrorio.inet.FileHandleMessage3;
import com.elrorio.inet.FileNamePacket;
import com.elrorio.inet.HandleMessage;
import com.elrorio.inet.HandleMessage2;
import com.elrorio.inet.NameListMessage;
import com.elrorio.inet.OpenFilePacket;
import com.elrorio.inet.PathCommand;
import com.elrorio.inet.PathEntry;
import com.elrorio.inet.PathMessage;
import com.elrorio.inet.PathMessage2;
import com.elrorio.inet.PathPacket;
import com.elrorio.inet.PathPacket2;
import com.elrorio.inet.RequestPacket;
import com.elrorio.inet.ProtocolInfo;
import com.elrorio.inet.ReadRequest;
import com.elrorio.inet.ReadRequest2;
import com.elrorio.inet.StatusMessage;
import com.elrorio.inet.VersionMessage;
import com.elrorio.inet.file.FileAccessOptions;
import com.elrorio.inet.file.FileNode;
import com.elrorio.inet.file.FileOpenOptions;
import com.elrorio.inet.file.FileSystem;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Protocol client that sends requests to remote server over a connection
 * and decodes received responses.
 */
public class ProtocolClient implements FileSystem {

    /**
     * Parameter types of the constructor that create looks up; the arguments must be given in the
     * same order, connection then config.
     */
    private static final Class[] ctorTypes;
    /**
     * The version the public constructor sends in the handshake; checkVersion demands that the
     * server reports the same value.
     */
    public static final int PROTOCOL_VERSION = 1;

    /**
     * Any failure closes the connection first, so a caller that retries must open a new one. A
     * PositionedException raised by the constructor is unwrapped from InvocationTargetException
     * and rethrown as is, letting ClientConfig.connect retry with another version. Other failures
     * become TransferException.
     */
    public static ProtocolClient create(Class clientClass, Connection connection, ClientConfig config)
                                                                                    throws TransferException {
        try {
            return (ProtocolClient)clientClass.getConstructor(ctorTypes)
                       .newInstance(new Object[] {connection, config});
        } catch (InvocationTargetException ex) {
            connection.close();

            Throwable target = ex.getTargetException();
            if (target instanceof PositionedException) {
                throw (PositionedException) target;
            } else {
                throw new TransferException(ex.getMessage(), ex);
            }
        } catch (Exception ex) {
            connection.close();
            throw new TransferException(ex.getMessage(),
                    ex instanceof TransferException ? ((TransferException) ex).getCauseException() : ex);
        }
    }

    /**
     * Creates client for a given connection.
     *
     * @param connection connection
     * @param config client configuration
     * @throws IOException if connection is broken
     */
    public ProtocolClient(Connection connection, ClientConfig config) throws IOException {
        // The order matters: the protected constructor creates the streams and logger, handlers
        // must be registered before the handshake reads its response, and only then is the version
        // exchanged.
        this(PROTOCOL_VERSION, connection, config);
        registerHandlers();
        handshake();
    }

    protected void registerHandlers() {
        // Maps response codes to packet classes for the reader. Each class is loaded by name once
        // and cached in its static field.
        registerHandler(0x69, handlerClass105 == null ? (handlerClass105 = loadClass(encodedStrings[3])) : handlerClass105);
        registerHandler(0x67, handlerClass103 == null ? (handlerClass103 = loadClass(encodedStrings[6])) : handlerClass103);
        registerHandler(0x66, handlerClass102 == null ? (handlerClass102 = loadClass(encodedStrings[8])) : handlerClass102);
        registerHandler(0x68, handlerClass104 == null ? (handlerClass104 = loadClass(encodedStrings[7])) : handlerClass104);
        registerHandler(0x65, handlerClass101 == null ? (handlerClass101 = loadClass(encodedStrings[5])) : handlerClass101);
        registerHandler(0x02, handlerClass2 == null ? (handlerClass2 = loadClass(encodedStrings[4])) : handlerClass2);
    }

    /**
     * Delegates to the reader, so registration affects how later responses are decoded.
     */
    public void registerHandler(int code, Class factoryClass) {
        input.register(code, factoryClass);
    }

    public void removeHandler(int code) {
        input.unregister(code);
    }

    public boolean hasHandler(int code) {
        return input.isRegistered(code);
    }

    /**
     * Establish session with remote server.
     *
     * @throws TransferException if version is incompatible
     */
    protected void handshake() throws TransferException {
        // The server must answer with an ExtensionMapMessage. Any other response disposes the
        // session and throws MismatchException before the version is compared.
        VersionMessage message = new VersionMessage(version);
        Packet response = send(message);
        if (!(response instanceof ExtensionMapMessage)) {
            dispose();
            throw new MismatchException(encodedStrings[1], message, response);
        }

        ExtensionMapMessage extensions = (ExtensionMapMessage)response;
        checkVersion(extensions.getVersion());
        // Extensions are copied only after the version check passes, so a rejected session records
        // none.
        this.extensions.putAll(extensions.getExtensions());
    }

    protected void checkVersion(int remoteVersion) throws PositionedException {
        if (version != remoteVersion) {
            // Disposes before throwing, so the connection is already closed when the exception
            // reaches create.
            dispose();

            // Carries the local and remote versions; ClientConfig.connect retries with the value
            // from getColumn.
            throw new PositionedException(version, remoteVersion);
        }
    }

    /**
     * Closes the session during collection if the connection does not yet report closed, then runs
     * the inherited finalization.
     */
    protected void finalize() throws Throwable {
        if (!isRemote()) {
            dispose();
        }

        super.finalize();
    }

    /**
     * Closes session.
     */
    public synchronized void dispose() {
        // Returns at once when the connection already reports closed, so repeated calls after a
        // close do nothing.
        if (isRemote()) {
            return;
        }

        input.close();
        output.close();

        connection.close();

        logger.logEnd();
    }

    /**
     * Checks if connection is closed.
     *
     * @return true if connection is closed, false otherwise
     */
    public synchronized boolean isRemote() {
        // Returns true when the connection is closed; dispose and finalize use it as their guard.
        return connection.isClosed();
    }

    /**
     * Returns version of server's protocol.
     *
     * @return server's protocol version
     */
    public int getVersion() {
        return version;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Keys come only from the handshake, so the map is empty until handshake succeeds.
     */
    public boolean hasExtension(String name) {
        return extensions.containsKey(name);
    }

    /**
     * Returns array of bytes containing extension data if server supports it,
     * null otherwise.
     *
     * @param name extension name
     * @return extension data if server supports it, null otherwise
     */
    public byte[] getExtensionBytes(String name) {
        return (byte[])extensions.get(name);
    }

    /**
     * Returns string containing extension data if server supports it,
     * null otherwise.
     *
     * @param name extension name
     * @return extension data as string if server supports it, null otherwise
     */
    public String getExtensionString(String name) {
        // Uses the platform default charset to turn the bytes into text.
        byte[] data = getExtensionBytes(name);
        // wrap bytes into string
        return data != null ? new String(data) : null;
    }

    public FileNode getFile(String name) {
        Assert.notNull(name);

        return new RemoteFile2(name, this);
    }

    public FileNode getFile(FileNode parent, String name) {
        Assert.notNull(parent);
        Assert.notNull(name);
        // A parent from another FileSystem fails the assertion, so children can only be built
        // under this client's own RemoteFile2 nodes.
        Assert.isTrue(parent instanceof RemoteFile2, encodedStrings[0]);

        return new RemoteFile2((RemoteFile2)parent, name, this);
    }

    public FileNode openFileFromWith(FileNode parent, String name, FileAttributes2 attributes) {
        Assert.notNull(parent);
        Assert.notNull(name);
        Assert.isTrue(parent instanceof RemoteFile2, encodedStrings[0]);

        return new RemoteFile2((RemoteFile2)parent, name, attributes, this);
    }

    /**
     * Sends request to remote server and gets the response.
     *
     * @param packet request
     * @return response
     * @throws TransferException if connection is lost or packet is not recognized
     */
    public synchronized Packet send(Packet packet) throws TransferException {
        // The write and the matching read happen under one lock, so concurrent callers cannot
        // interleave requests and take each other's responses.
        Assert.notNull(packet);

        write(packet);

        return read();
    }

    /**
     * Succeeds only when the reply is a StatusMessage with code 0; anything else throws
     * MismatchException.
     */
    protected synchronized void sendChecked(Packet request) throws TransferException {
        checkOk(request, send(request));
    }

    protected void write(Packet packet) throws TransferException {
        try {
            // The request is logged before it is written, so it appears in the log even when
            // writing fails.
            logger.logSent(packet);
            output.write(packet);
        } catch (Exception ex) {
            logger.error(ex.getMessage());

            // A TransferException passes through unchanged; any other exception is wrapped with
            // its message.
            throw (ex instanceof TransferException) ? ((TransferException)ex)
                    : (new TransferException(ex.getMessage(), ex));
        }
    }

    protected Packet read() throws TransferException {
        try {
            // Unlike write, only IOException is logged and wrapped here; other exceptions from the
            // reader propagate as they are.
            Packet packet = input.read();
            logger.logReceived(packet);
            return packet;
        } catch (IOException ex) {
            logger.error(ex.getMessage());

            throw new TransferException(ex.getMessage(), ex);
        }
    }

    /**
     * Requests handle for file having specified name.
     */
    public byte[] getHandle2(String filename,
                          FileOpenOptions openOptions,
                          FileAccessOptions accessOptions,
                          FileAttributes2 attributes) throws TransferException {
        return requestHandle(new OpenFilePacket(filename, openOptions, accessOptions, attributes));
    }

    /**
     * checkStatus treats any StatusMessage as failure, even code 0. A successful open must
     * therefore return a HandleMessage2, and anything else is a mismatch.
     */
    protected byte[] requestHandle(OpenFilePacket packet) throws TransferException {
        Packet response = send(packet);

        checkStatus(packet, response);

        if (!(response instanceof HandleMessage2)) {
            throw new MismatchException(encodedStrings[1], packet, response);
        }
        
        HandleMessage2 handleMessage = (HandleMessage2)response;
        return handleMessage.getHandle();
    }

    public void sendBytes(byte[] handle) throws TransferException {
        sendChecked(new HandleMessage(handle));
    }

    /**
     * A StatusMessage with code 1 makes this return null instead of data; any other status code
     * throws. For example, code 1 gives null, while code 4 gives a MismatchException whose message
     * ends in 4.
     */
    public byte[] readData(byte[] handle, long offset, int length) throws TransferException {
        ReadRequest2 message = new ReadRequest2(handle, offset, length);
        Packet response = send(message);

        if (response instanceof StatusMessage) {
            checkCode(message, response);
            return null;
        }

        if (!(response instanceof DataPacket2)) {
            throw new MismatchException(encodedStrings[1], message, response);
        }

        DataPacket2 data = (DataPacket2)response;
        return data.getData();
    }

    /**
     * Writes data into a file with specified handle.
     */
    public void writeData(byte[] handle, long offset, byte[] data) throws TransferException {
        sendChecked(new ReadRequest(handle, offset, data));
    }

    /**
     * Removes a file with specified name.
     */
    public void delete(String name) throws TransferException {
        // A MismatchException is converted by ExceptionFactory using the file name, so callers see
        // an exception tied to that name.
        try {
            sendChecked(new FileNamePacket(name));
        } catch (MismatchException ex) {
            throw ExceptionFactory.exceptionFor(ex, name);
        }
    }

    /**
     * Sets attributes to file with specified name.
     */
    public void setAttributesByName(String filename, FileAttributes2 attributes) throws TransferException {
        sendChecked(new PathEntry(filename, attributes));
    }

    public void makeDirectory(String name) throws TransferException {
        // Sends an empty FileAttributes2, leaving attributes to the server.
        sendChecked(new RequestPacket(name, new FileAttributes2()));
    }

    public void removeDirectory(String name) throws TransferException {
        sendChecked(new PathMessage(name));
    }

    /**
     * Same response rules as requestHandle: any status reply is an error and success must be a
     * HandleMessage2.
     */
    public byte[] getHandle(String name) throws TransferException {
        PathPacket2 message = new PathPacket2(name);
        Packet response = send(message);
        checkStatus(message, response);

        if (!(response instanceof HandleMessage2)) {
            throw new MismatchException(encodedStrings[1], message, response);
        }

        HandleMessage2 handleMessage = (HandleMessage2)response;
        return handleMessage.getHandle();
    }

    public ProtocolInfo[] listNames(byte[] handle) throws TransferException {
        FileHandleMessage3 message = new FileHandleMessage3(handle);
        Packet response = send(message);

        // As in readData, status code 1 yields null in place of a name list, and other codes
        // throw.
        if (response instanceof StatusMessage) {
            checkCode(message, response);
            return null;
        }

        if (!(response instanceof NameListMessage)) {
            throw new MismatchException(encodedStrings[1], message, response);
        }

        NameListMessage nameList = (NameListMessage)response;
        return nameList.getNames();        
    }

    /**
     * Get attributes of file with specified name.
     */
    public FileAttributes2 getAttributes(String name) throws TransferException {
        return requestAttributes(new PathMessage2(name));
    }

    /**
     * Get attributes of symbolic link.
     */
    public FileAttributes2 getLinkAttributes(String name) throws TransferException {
        return requestAttributes(new PathPacket(name));
    }

	/**
     * Get attributes of file with specified handle.
     */
    public FileAttributes2 getAttributesByHandle(byte[] securedHandle) throws TransferException {
        return requestAttributes(new FileHandleMessage2(securedHandle));
    }

    /**
     * Shared by the three attribute getters, which differ only in the request packet. Any status
     * reply is an error, and success must be an AttributesMessage.
     */
    protected FileAttributes2 requestAttributes(Packet messageForAttributes) throws TransferException {
        Packet response = send(messageForAttributes);
        checkStatus(messageForAttributes, response);

        if (!(response instanceof AttributesMessage)) {
            throw new MismatchException(encodedStrings[1], messageForAttributes, response);
        }

        AttributesMessage attributesMessage = (AttributesMessage)response;
        return attributesMessage.getAttrs();
    }

    /**
     * Sends the same PathEntry request as setAttributesByName.
     */
    public void setAttributes(String name, FileAttributes2 attributes) throws TransferException {
        sendChecked(new PathEntry(name, attributes));
    }

    public void setAttributesByHandle(byte[] securedHandle, FileAttributes2 attributes) throws TransferException {
        sendChecked(new FileHandleMessage(securedHandle, attributes));
    }

    /**
     * Converts relative path to absolute.
     */
    public String getRealPath(String path) throws TransferException {
        Packet messageForAttributes = new PathCommand(path);
        Packet response = send(messageForAttributes);
        checkStatus(messageForAttributes, response);

        if (!(response instanceof NameListMessage)) {
            throw new MismatchException(encodedStrings[1], messageForAttributes, response);
        }

        NameListMessage nameListMessage = (NameListMessage)response;
        ProtocolInfo[] items = nameListMessage.getNames();

        // Only the first returned name is used; an empty list is reported as a TransferException
        // instead of returning null.
        if (items.length == 0) {
            throw new TransferException(encodedStrings[9]);
        } else {
            return items[0].getName();
        }
    }

    /**
     * Throws only when the response is a StatusMessage, putting its code in the message. Other
     * responses pass, and the caller checks their type.
     */
    protected void checkStatus(Packet request, Packet response) throws MismatchException {
        if (response instanceof StatusMessage) {
            StatusMessage message = (StatusMessage)response;
            throw new MismatchException(encodedStrings[2] + message.getCode(), request, response);
        }
    }

    /**
     * Used where a plain status reply is the expected success: only a StatusMessage with code 0
     * passes.
     */
    protected void checkOk(Packet request, Packet response) throws MismatchException {
        if (!(response instanceof StatusMessage)) {
            throw new MismatchException(encodedStrings[1], request, response);
        }

        StatusMessage status = (StatusMessage)response;
        if (status.getCode() != 0) {
            throw new MismatchException(encodedStrings[2] +
                    status.getCode(), request, response);
        }
    }

    /**
     * Used where a status reply means no more data: only code 1 passes. The callers then return
     * null.
     */
    protected void checkCode(Packet request, Packet response) throws MismatchException {
        if (!(response instanceof StatusMessage)) {
            throw new MismatchException(encodedStrings[1], request, response);
        }

        StatusMessage status = (StatusMessage)response;

        int code = status.getCode();
        if (code != 1) {
            throw new MismatchException(encodedStrings[2] + code, request, response);
        }
    }

    /**
     * Set once in the protected constructor from ClientConfig.createLogger, so each client logs
     * with the level and stream in force when it was created.
     */
    protected final ProtocolLogger logger;
    protected int version = 0;
    protected Connection connection = null;

    protected MessageReader input = null;
    protected MessageWriter output = null;

    /**
     * Synchronized so extension lookups from other threads see the entries copied by handshake.
     */
    protected Map extensions = Collections.synchronizedMap(new HashMap());

    /**
     * Creates the reader and writer on the connection's streams and starts the log. It neither
     * registers handlers nor runs the handshake; the public constructor adds those steps.
     */
    protected ProtocolClient(int version, Connection connection, ClientConfig config) throws IOException {
        Assert.notNull(connection);

        this.version = version;
        this.connection = connection;

        input = new MessageReader(this.connection.getInputStream());
        output = new MessageWriter(this.connection.getOutputStream());

        this.logger = config.createLogger();
        this.logger.logStart();
    }

    private static final String[] encodedStrings;

    static Class connectionType;
    static Class configType;
    static Class handlerClass105;
    static Class handlerClass103;
    static Class handlerClass102;
    static Class handlerClass104;
    static Class handlerClass101;
    static Class handlerClass2;

    static {
        // ctorTypes is built before encodedStrings. Each class is loaded by name through its
        // cached static field.
        ctorTypes = new Class[] {
            connectionType == null ? (connectionType = loadClass(decodeString(decodeChars("")))) : connectionType,
            configType == null ? (configType = loadClass(decodeString(decodeChars("")))) : configType,
        };


        encodedStrings = new String[] {
            decodeString(decodeChars("")),

            decodeString(decodeChars("")),

            decodeString(decodeChars("")),

            decodeString(decodeChars("")),

            decodeString(decodeChars("")),

            decodeString(decodeChars("")),

            decodeString(decodeChars("")),

            decodeString(decodeChars("")),

            decodeString(decodeChars("")),

            decodeString(decodeChars("")),
        };
    }

    /**
     * As in ClientConfig, a missing class becomes NoClassDefFoundError with the original cause,
     * rethrown without a throws clause.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError().initCause(cnfe);
            }
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    /**
     * Only a single-character input is changed, by XOR with a fixed value.
     */
    private static char[] decodeChars(String buf) {
        char[] str = buf.toCharArray();
        if (str.length == 1) str[0] ^= 127;
        return str;
    }

    /**
     * XORs each character in place with one of five values cycling by index modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] buf) {
        int     clen = buf.length;
        for (int i = 0; i < clen; i++) {
            switch (i % 5) {
                case 0: buf[i] ^= 0x28; break;
                case 1: buf[i] ^= 0x23; break;
                case 2: buf[i] ^=    8; break;
                case 3: buf[i] ^= 0x1c; break;
                default: buf[i] ^= 0x7f; break;
            }
        }
        return new String(buf).intern();
    }

    /**
     * The unchecked cast lets any Throwable, checked or not, leave callers that declare none.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
