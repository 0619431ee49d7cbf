package com.elrorio.inet;

import com.elrorio.inet.hostkey.HostKeyVerifier;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NullCipher;

/**
 * Runs a message channel over a socket. It starts by exchanging identity lines, then both sides
 * trade key-exchange proposals, agree on algorithms and keys, and let subclasses install the
 * negotiated ciphers and MACs. Until then the reader and writer use NullCipher. Sending locks the
 * writer, receiving locks the reader, and a key exchange holds both, so no other message can pass
 * in the middle of one. Failures go through handleError or handleIoError, which log the error, may
 * send a numbered reason message, and close the channel once.
 */
public abstract class SecureChannel {
    
    /**
     * This timeout applies only while identities are exchanged. At 0, which is the int default,
     * the socket read timeout is infinite.
     */
    protected int timeout;

    protected final Identity localIdentity;

    /**
     * Null until exchangeIdentities has read the peer's identity.
     */
    protected Identity remoteIdentity;

    protected final Socket socket;

    protected final SecureMessageReader reader;

    protected final EncryptedPacketWriter writer;

    /**
     * Set from the first key exchange's salt and kept for every later renegotiation. It is
     * volatile so that getSessionId sees it from any thread.
     */
    protected volatile byte[] sessionId;

    /**
     * In receive, the visitor returns true to consume a message and keep reading, or false to hand
     * the message back. It is a MessageVisitor4 during key exchanges and an ExceptionSafeHandler
     * after one completes.
     */
    protected MessageVisitor4 visitor;

    protected final ProtocolLogger logger;

    /**
     * Volatile so that a close on one thread is seen by senders and receivers on others.
     */
    protected volatile boolean closed;

    protected final AlgorithmRegistry registry;

    /**
     * Null until the first performKeyExchange, and the cipher and MAC helpers read it, so they may
     * only run after negotiation.
     */
    protected AlgorithmNegotiation negotiation;

    protected HostKeyVerifier hostKeyVerifier;

    protected SecureChannel(Socket socket, LogConfig config) throws IOException {
        this.visitor = new MessageVisitor4(this);
        this.closed = false;
        Assert.notNull(socket);
        Assert.notNull(config);
        this.registry = config.getFormatter();
        this.localIdentity = config.newFormatSettings();
        this.socket = socket;
        this.logger = config.createLogger();
        // The reader starts with an identity filter, NullCipher and a fresh MacEngine, so the
        // first messages pass without encryption.
        this.reader = new SecureMessageReader(this.socket.getInputStream(), new IdentityFilter(), new NullCipher(), new MacEngine());
        this.reader.setChecksumEnabled(config.isVerbose());
        // Types are registered after the reader exists, because registerMessageType delegates to
        // it.
        this.registerMessageTypes();
        this.writer = new EncryptedPacketWriter(this.socket.getOutputStream(), new IdentityFilter(), new NullCipher(), new MacEngine());
        this.hostKeyVerifier = config.getHostKeyVerifier();
    }

    protected void registerMessageTypes() {
        // Each message class is loaded by name on first use and then reused from its static field.
        // The codes 1 to 6, 20 and 21 map onto the incoming message classes.
        this.registerMessageType(1, helloMessageClass == null ? (SecureChannel.helloMessageClass = SecureChannel.loadClass(strings[8])) : SecureChannel.helloMessageClass);
        this.registerMessageType(4, keyMessageClass == null ? (SecureChannel.keyMessageClass = SecureChannel.loadClass(strings[6])) : SecureChannel.keyMessageClass);
        this.registerMessageType(2, initMessageClass == null ? (SecureChannel.initMessageClass = SecureChannel.loadClass(strings[1])) : SecureChannel.initMessageClass);
        this.registerMessageType(3, identityMessageClass == null ? (SecureChannel.identityMessageClass = SecureChannel.loadClass(strings[5])) : SecureChannel.identityMessageClass);
        this.registerMessageType(20, applicationDataClass == null ? (SecureChannel.applicationDataClass = SecureChannel.loadClass(strings[3])) : SecureChannel.applicationDataClass);
        this.registerMessageType(21, closeMessageClass == null ? (SecureChannel.closeMessageClass = SecureChannel.loadClass(strings[2])) : SecureChannel.closeMessageClass);
        this.registerMessageType(6, errorMessageClass == null ? (SecureChannel.errorMessageClass = SecureChannel.loadClass(strings[4])) : SecureChannel.errorMessageClass);
        this.registerMessageType(5, heartbeatClass == null ? (SecureChannel.heartbeatClass = SecureChannel.loadClass(strings[7])) : SecureChannel.heartbeatClass);
    }

    public Socket getSocket() {
        return this.socket;
    }

    public void renegotiate() throws IOException {
        // The proposal is built before either lock is taken.
        final KeyExchangeInit proposal = this.registry.buildProposal();
        // The reader is locked before the writer here and in startKeyExchange, so the two methods
        // take the locks in the same order.
        synchronized (this.reader) {
            synchronized (this.writer) {
                this.visitor = new MessageVisitor4(this);
                this.send(proposal);
                final Message reply = this.receive();
                // The reply must be a KeyExchangeInit, or the renegotiation fails with
                // WrappedException.
                this.requireServerMessage(reply);
                this.performKeyExchange(proposal, (KeyExchangeInit)reply);
            }
        }
    }

    /**
     * Used when the peer's proposal has already been received, so only this side's proposal is
     * sent before the exchange goes on.
     */
    protected void startKeyExchange(final KeyExchangeInit remoteProposal) throws IOException {
        final KeyExchangeInit proposal = this.registry.buildProposal();
        synchronized (this.reader) {
            synchronized (this.writer) {
                this.visitor = new MessageVisitor4(this);
                this.send(proposal);
                this.performKeyExchange(proposal, remoteProposal);
            }
        }
    }

    protected void performKeyExchange(final KeyExchangeInit localProposal, final KeyExchangeInit remoteProposal) throws IOException {
        try {
            this.logger.logFooter();
            this.negotiation = this.negotiateParameters(localProposal, remoteProposal);
            this.logger.logEvent(this.negotiation);
            final KeyDerivation derivation = this.createKeyAgreement();
            // Only the first exchange fixes the session id, and every later exchange feeds that
            // same value to the derivation as context.
            if (this.sessionId == null) {
                this.sessionId = derivation.getSalt();
            }
            derivation.setContext(this.sessionId);
            // Each side sends an AuthSuccessMessage and must get one back before the new keys are
            // installed.
            this.send(new AuthSuccessMessage());
            this.requireInitMessage(this.receive());
            // The new security state is initialized first and activated afterwards, in that order.
            this.initSecurityContext(derivation);
            this.activateSecurityContext(derivation);
            // Only after a complete exchange does receive switch to the normal visitor.
            this.visitor = new ExceptionSafeHandler(this);
            this.logger.logHeader();
        }
        catch (IOException e) {
            // The peer is sent reason code 3, the channel is closed, and the original exception is
            // rethrown.
            this.handleIoError(e, 3);
            throw e;
        }
    }

    protected abstract AlgorithmNegotiation negotiateParameters(final KeyExchangeInit localProposal, final KeyExchangeInit remoteProposal) throws WrappedException;

    protected abstract KeyDerivation createKeyAgreement() throws IOException;

    protected abstract void initSecurityContext(final KeyDerivation derivation) throws WrappedException;

    protected abstract void activateSecurityContext(final KeyDerivation derivation) throws WrappedException;

    /**
     * Outgoing encryption uses the client-to-server algorithm, with key label C and IV label A.
     * Decryption uses server-to-client with D and B, and the MACs use E and F. Each length comes
     * from the registry for the chosen algorithm.
     */
    protected Cipher createEncryptCipher(final KeyDerivation keyDerivation, final int mode) throws WrappedException {
        final String algorithm = this.negotiation.getClientServerEncryption();
        final byte[] key = keyDerivation.deriveLabelC(this.registry.getCipherKeyLength(algorithm));
        final byte[] iv = keyDerivation.deriveLabelA(this.registry.getCipherIvLength(algorithm));
        return this.registry.createCipher(algorithm, key, iv, mode);
    }

    protected Cipher createDecryptCipher(final KeyDerivation keyDerivation, final int mode) throws WrappedException {
        final String algorithm = this.negotiation.getServerClientEncryption();
        final byte[] key = keyDerivation.deriveLabelD(this.registry.getCipherKeyLength(algorithm));
        final byte[] iv = keyDerivation.deriveLabelB(this.registry.getCipherIvLength(algorithm));
        return this.registry.createCipher(algorithm, key, iv, mode);
    }

    protected Mac createOutgoingMac(final KeyDerivation keyDerivation) throws WrappedException {
        final String algorithm = this.negotiation.getClientServerMac();
        final byte[] key = keyDerivation.deriveLabelE(this.registry.getMacLength(algorithm));
        return this.registry.createMac(algorithm, key);
    }

    protected Mac createIncomingMac(final KeyDerivation keyDerivation) throws WrappedException {
        final String algorithm = this.negotiation.getServerClientMac();
        final byte[] key = keyDerivation.deriveLabelF(this.registry.getMacLength(algorithm));
        return this.registry.createMac(algorithm, key);
    }

    public void close() {
        if (this.isClosed()) {
            return;
        }
        // The flag is set before closing so that errors raised while closing do not start another
        // close.
        this.closed = true;
        try {
            this.reader.close();
            this.writer.close();
            this.socket.close();
        }
        catch (Exception ex) {
        }
        finally {
            // The separator is logged even if closing a stream or the socket throws.
            this.logger.logSeparator();
        }
    }

    public boolean isClosed() {
        return this.closed;
    }

    public void send(final Message message) throws IOException {
        try {
            // The writer lock keeps each message and its log entry together when several threads
            // send.
            synchronized (this.writer) {
                this.writer.writeMessage(message);
                this.logger.logMessage(message);
            }
        }
        catch (IOException e) {
            this.handleError(e);
            throw e;
        }
    }

    public Message receive() throws IOException {
        try {
            synchronized (this.reader) {
                Message message = this.reader.readMessage();
                // Each message is logged and offered to the visitor. A consumed message leads to
                // another read, and the first message that is not consumed is returned. A null
                // from the reader ends the loop and is returned.
                while (message != null) {
                    this.logger.logReply(message);
                    if (!this.visitor.visit(message)) {
                        break;
                    }
                    message = this.reader.readMessage();
                }
                return message;
            }
        }
        catch (ServiceException e) {
            this.handleIoError(e, 6);
            throw e;
        }
        catch (ClientException e) {
            this.handleIoError(e, 5);
            throw e;
        }
        catch (IOException e) {
            this.handleError(e);
            throw e;
        }
    }

    protected void requireServerMessage(final Message message) throws WrappedException {
        if (message instanceof KeyExchangeInit) {
            return;
        }
        throw new WrappedException(SecureChannel.strings[9] + message);
    }

    public byte[] getSessionId() {
        return this.sessionId;
    }

    public long getBytesWritten() {
        return this.writer.getByteCount();
    }

    public long getBytesRead() {
        return this.reader.getByteCount();
    }

    public AlgorithmNegotiation getNegotiatedParams() {
        return this.negotiation;
    }

    /**
     * Registration only affects how incoming messages are read.
     */
    public void registerMessageType(final int type, final Class messageClass) {
        this.reader.registerMessageType(type, messageClass);
    }

    public void unregisterMessageType(final int type) {
        this.reader.unregisterMessageType(type);
    }

    public boolean isMessageTypeRegistered(final int type) {
        return this.reader.isMessageTypeRegistered(type);
    }

    public abstract Identity createLocalIdentity();

    public abstract Identity createRemoteIdentity();

    protected void exchangeIdentities() throws IOException {
        try {
            final int soTimeout = this.socket.getSoTimeout();
            // The exchange timeout is applied to identity traffic only. After a successful read
            // the earlier value is put back. On failure it is not, but handleError closes the
            // channel.
            this.socket.setSoTimeout(this.timeout);
            this.localIdentity.write(this.socket.getOutputStream());
            this.logger.logPacket(this.localIdentity);
            // The identity is read from the raw socket stream, outside the message reader.
            this.remoteIdentity = Identity.read(this.socket.getInputStream());
            this.socket.setSoTimeout(soTimeout);
        }
        catch (IOException e) {
            this.handleError(e);
            throw e;
        }
        this.logger.logResponse(this.remoteIdentity);
        this.verifyRemoteIdentity();
    }

    protected void verifyRemoteIdentity() throws IOException {
        if (this.localIdentity.isCompatibleWith(this.remoteIdentity)) {
            return;
        }
        // An incompatible peer is sent reason code 8, the channel is closed, and the exception is
        // thrown.
        final WrappedException ex = new WrappedException(SecureChannel.strings[0] + this.localIdentity + "" + this.remoteIdentity);
        this.handleIoError(ex, 8);
        throw ex;
    }

    protected void requireInitMessage(final Message message) throws WrappedException {
        if (message instanceof AuthSuccessMessage) {
            return;
        }
        throw new WrappedException(SecureChannel.strings[9] + message);
    }

    protected void handleError(final Exception ex) {
        // Once closed, a later error is neither logged nor closed again.
        if (this.isClosed()) {
            return;
        }
        this.logger.error(ex.getMessage());
        this.close();
    }

    protected void handleIoError(final IOException ex, final int n) throws IOException {
        if (this.isClosed()) {
            return;
        }
        try {
            // Failure to send the reason is ignored, and the finally block still closes the
            // channel. If send has already closed it, handleError simply returns.
            this.send(new ReasonMessage(n, ex.getMessage(), ""));
        }
        catch (Exception ignored) {}
        finally {
            this.handleError(ex);
        }
    }

    public HostKeyVerifier getConfig() {
        return this.hostKeyVerifier;
    }

    // Resolves a message class by name; results are cached in the static fields below.
    static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            // The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError
            // with the original as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    /**
     * Each of these is null until registerMessageTypes loads and stores its class.
     */
    static Class helloMessageClass;
    static Class keyMessageClass;
    static Class initMessageClass;
    static Class identityMessageClass;
    static Class applicationDataClass;
    static Class closeMessageClass;
    static Class errorMessageClass;
    static Class heartbeatClass;
    private static final String[] strings = { decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")) };

    private static char[] prepare(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            // Only a one-character array is changed, by XOR with a fixed char.
            array[n] ^= 'X';
        }
        return charArray;
    }

    // Decodes an obfuscated string constant with a five-character XOR key.
    private static String decode(final char[] array) {
        final int length = array.length;
        for (int i = 0; i < length; ++i) {
            array[i] ^= "4w\fSX".charAt(i % 5);
        }
        return new String(array).intern();
    }
}
