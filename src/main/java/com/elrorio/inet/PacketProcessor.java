/*
 * Turns session messages into framed packets and back over a session's connection, with a cipher,
 * compressor and integrity stage per direction. send encodes the message with the codec registered
 * for its class and compresses it behind five reserved header bytes. It then adds padding, fills
 * in the header, appends a MAC over the plaintext and encrypts everything before the MAC. receive
 * decrypts the first block to learn the length, reads and decrypts the rest, and decodes the
 * message through the codec registered for its type byte. Only then does it check the MAC, whose
 * input starts with the decoded message's id. Each direction works on its own buffers under its
 * own lock.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class PacketProcessor {
    private static final int BUFFER_SIZE = 256;
    private static final int MAX_PACKET_LENGTH = 65536;
    private static final int MIN_PADDING = 4;
    private static final int MIN_BLOCK_SIZE = 8;
    /**
     * These defaults are shared static instances, so every processor starts with the same stage
     * objects until a setter replaces them.
     */
    private static final RawCopyCodec DEFAULT_CIPHER = new RawCopyCodec();
    private static final StreamByteWriter DEFAULT_COMPRESSOR = new StreamByteWriter();
    private static final NullStream DEFAULT_INTEGRITY = new NullStream();
    private final Buffer inBuffer;
    private final Buffer outBuffer;
    private final BufferInputStream inBufferInput;
    private final BufferOutputStream outBufferOutput;
    /**
     * payloadBuffer holds an incoming payload after inCompressor, written by payloadOutput and
     * parsed by payloadInput; messageBuffer holds an outgoing encoded message before
     * outCompressor.
     */
    private final Buffer payloadBuffer;
    private final Buffer messageBuffer;
    private final BufferInputStream payloadInput;
    private final BufferOutputStream payloadOutput;
    private final BufferOutputStream messageOutput;
    private final Random random;
    private BlockCipher outCipher;
    private BlockCipher inCipher;
    private Compressor outCompressor;
    private Compressor inCompressor;
    private ByteStream2 inIntegrity;
    private ByteStream2 outIntegrity;
    /**
     * Index 0 is the error text for a missing codec, index 1 the prefix for an out-of-range packet
     * length.
     */
    private static final String[] MESSAGES = new String[]{decode(toChars("")), decode(toChars(""))};

    public PacketProcessor() {
        this.inBuffer = new Buffer(256);
        this.outBuffer = new Buffer(256);
        this.inBufferInput = new BufferInputStream(this.inBuffer);
        this.outBufferOutput = new BufferOutputStream(this.outBuffer);
        this.payloadBuffer = new Buffer(256);
        this.messageBuffer = new Buffer(256);
        this.payloadInput = new BufferInputStream(this.payloadBuffer);
        this.payloadOutput = new BufferOutputStream(this.payloadBuffer);
        this.messageOutput = new BufferOutputStream(this.messageBuffer);
        this.random = new Random();
        this.outCipher = DEFAULT_CIPHER;
        this.inCipher = DEFAULT_CIPHER;
        this.outCompressor = DEFAULT_COMPRESSOR;
        this.inCompressor = DEFAULT_COMPRESSOR;
        this.inIntegrity = DEFAULT_INTEGRITY;
        this.outIntegrity = DEFAULT_INTEGRITY;
    }

    public BlockCipher getOutCipher() {
        return this.outCipher;
    }

    public void setOutCipher(BlockCipher cipher) {
        // Setters reject null so the packet path never has to check for a missing stage.
        Assert.notNull((Object)cipher);
        this.outCipher = cipher;
    }

    public BlockCipher getInCipher() {
        return this.inCipher;
    }

    public void setInCipher(BlockCipher cipher) {
        Assert.notNull((Object)cipher);
        this.inCipher = cipher;
    }

    public Compressor getOutCompressor() {
        return this.outCompressor;
    }

    public void setOutCompressor(Compressor compressor) {
        Assert.notNull((Object)compressor);
        this.outCompressor = compressor;
    }

    public Compressor getInCompressor() {
        return this.inCompressor;
    }

    public void setInCompressor(Compressor compressor) {
        Assert.notNull((Object)compressor);
        this.inCompressor = compressor;
    }

    public ByteStream2 getInIntegrity() {
        return this.inIntegrity;
    }

    public void setInIntegrity(ByteStream2 integrity) {
        Assert.notNull((Object)integrity);
        this.inIntegrity = integrity;
    }

    public ByteStream2 getOutIntegrity() {
        return this.outIntegrity;
    }

    public void setOutIntegrity(ByteStream2 integrity) {
        Assert.notNull((Object)integrity);
        this.outIntegrity = integrity;
    }

    public void send(AbstractTimedCommand message) throws IOException {
        Buffer buffer = this.outBuffer;
        // Locking outBuffer keeps concurrent sends from mixing their bytes in the shared output
        // and message buffers.
        synchronized (buffer) {
            this.resetOutBuffer();
            this.writePayload(message);
            int paddingLen = this.writePadding();
            // The header is written after payload and padding because its length field depends on
            // both.
            this.writeHeader(paddingLen);
            this.appendMac(message);
            this.encryptPacket();
            OutputStream out = message.getSession().getConnection().getOutputStream();
            out.write(this.outBuffer.getBuffer(), 0, this.outBuffer.getLength());
            out.flush();
        }
    }

    public AbstractTimedCommand receive(SessionContext session) throws IOException {
        Buffer buffer = this.inBuffer;
        // The inBuffer lock serializes receives, which share the input and payload buffers.
        synchronized (buffer) {
            this.readPacket(session.getConnection().getInputStream());
            AbstractTimedCommand message = this.decodeMessage(session);
            this.verifyPacket(message);
            return message;
        }
    }

    // leaves room for the 4-byte packet length and the 1-byte padding length
    private void resetOutBuffer() {
        this.outBuffer.setLength(5);
        this.outBufferOutput.setIndex(this.outBuffer.getLength());
    }

    private void writePayload(AbstractTimedCommand message) throws IOException {
        this.encodeMessage(message);
        this.outCompressor.compress(this.messageBuffer.getBuffer(), 0, this.messageBuffer.getLength(), this.outBufferOutput);
    }

    private void encodeMessage(AbstractTimedCommand message) throws IOException {
        // The lookup uses the exact runtime class, so a subclass needs its own registration or
        // this throws IOException.
        MessageCodec5 codec = (MessageCodec5)message.getSession().getOption(message.getClass());
        if (codec == null) {
            throw new IOException(MESSAGES[0]);
        }
        this.messageBuffer.reset();
        this.messageOutput.reset();
        // The type byte goes first so decodeMessage can pick the codec before parsing the body.
        UnsignedByte.write(codec.getType(), this.messageOutput);
        codec.write(message, this.messageOutput);
    }

    private int writePadding() {
        int num = this.paddingLength();
        try {
            for (int i = 0; i < num; ++i) {
                // Each nextInt value is passed to OutputStream.write(int), which keeps only its
                // low eight bits.
                this.outBufferOutput.write(this.random.nextInt());
            }
        }
        catch (Exception exception) {
            throw new RuntimeException(exception);
        }
        return num;
    }

    private int paddingLength() {
        // The block size used is never below 8, even for a cipher that reports a smaller or zero
        // size.
        int blockSize = this.outCipher.getBlockSize() > 8 ? this.outCipher.getBlockSize() : 8;
        int paddingLen = blockSize - this.outBuffer.getLength() % blockSize;
        // Example: 25 bytes so far with block 8 gives 8-1=7 and a total of 32; 30 bytes gives 2,
        // below 4, so 10 and a total of 40. A length already on a block boundary gets a full extra
        // block.
        return paddingLen >= 4 ? paddingLen : paddingLen + blockSize;
    }

    private void writeHeader(int paddingLen) throws IOException {
        // Rewinding the stream makes the header overwrite the five bytes reserved by
        // resetOutBuffer.
        this.outBufferOutput.reset();
        // The length excludes its own 4 bytes: a 32-byte packet stores 28, which covers the
        // padding-length byte, payload and padding.
        LongCodec.writeUnsignedInt((long)(this.outBuffer.getLength() - 4), (OutputStream)this.outBufferOutput);
        UnsignedByte.write(paddingLen, this.outBufferOutput);
    }

    private void appendMac(AbstractTimedCommand message) {
        // The id is cast to int, so only its low 32 bits enter the MAC; computeMac does the same
        // on receipt.
        this.outIntegrity.write((int)message.getId());
        this.outIntegrity.write(this.outBuffer.getBuffer(), 0, this.outBuffer.getLength());
        int offset = this.outBuffer.getLength();
        // The integrity stage's read() serves as the MAC length; room for it is made before the
        // MAC is written at the old end.
        this.outBuffer.allocate(this.outIntegrity.read());
        this.outIntegrity.write(this.outBuffer.getBuffer(), offset);
        this.outBuffer.setLength(this.outBuffer.getLength() + this.outIntegrity.read());
    }

    private void encryptPacket() {
        // Encryption stops before the MAC, so the MAC bytes are sent as computed and readPacket
        // leaves them undecrypted.
        this.outCipher.process(this.outBuffer.getBuffer(), 0, this.outBuffer.getLength() - this.outIntegrity.read(), this.outBuffer.getBuffer(), 0);
    }

    private void readPacket(InputStream in) throws IOException {
        this.inBuffer.reset();
        int bs = this.inBlockSize();
        // Only one block is read and decrypted first, enough to expose the 4-byte length field.
        IOTools.read(this.inBuffer, bs, in);
        this.inCipher.process(this.inBuffer.getBuffer(), 0, this.inBuffer.getLength(), this.inBuffer.getBuffer(), 0);
        this.inBufferInput.reset();
        int size = (int)LongCodec.readUnsignedInt(this.inBufferInput);
        // readUnsignedInt returns a long; values of 2^31 and up turn negative in the int cast,
        // which the size < 0 test catches.
        if (size < 0 || size > 65536) {
            throw new IOException(new StringBuffer().append(MESSAGES[1]).append(size).toString());
        }
        // Example: size 28 with an 8-byte first block leaves 28+4-8=24 encrypted bytes, read
        // together with the MAC and decrypted from offset bs.
        int available = size + 4 - this.inBuffer.getLength();
        IOTools.read(this.inBuffer, available + this.inIntegrity.read(), in);
        this.inCipher.process(this.inBuffer.getBuffer(), bs, available, this.inBuffer.getBuffer(), bs);
    }

    private int inBlockSize() {
        return this.inCipher.getBlockSize() > 8 ? this.inCipher.getBlockSize() : 8;
    }

    private AbstractTimedCommand decodeMessage(SessionContext session) throws IOException {
        this.inBufferInput.reset();
        // Payload length is the stored length minus the padding-length byte and the padding, such
        // as 28-1-7=20 bytes starting at offset 5.
        int plLength = (int)LongCodec.readUnsignedInt(this.inBufferInput) - 1 - UnsignedByte.read(this.inBufferInput);
        this.payloadBuffer.reset();
        this.payloadOutput.reset();
        this.inCompressor.compress(this.inBuffer.getBuffer(), 5, plLength, this.payloadOutput);
        this.payloadInput.reset();
        int messageType = UnsignedByte.read(this.payloadInput);
        MessageCodec5 codec = (MessageCodec5)session.getOption(new Integer(messageType));
        // A type with no registered codec still yields a message, built by ProtocolOption from the
        // raw payload buffer, type byte included.
        return codec == null ? ProtocolOption.create(session, this.payloadBuffer.getBuffer()) : codec.read(session, this.payloadInput);
    }

    private void verifyPacket(AbstractTimedCommand message) throws IOException {
        this.computeMac(message);
        if (!this.macMatches()) {
            // A failed check fires a ConnectionOpenEvent for the session before the IOException
            // ends this receive.
            new ConnectionOpenEvent(message.getSession()).fire();
            throw new IOException("Packet MAC verification failed");
        }
    }

    // appends the MAC computed over the received packet after the received MAC
    private void computeMac(AbstractTimedCommand message) {
        this.inIntegrity.write((int)message.getId());
        // The received MAC at the tail is left out of the input, matching what send covered.
        this.inIntegrity.write(this.inBuffer.getBuffer(), 0, this.inBuffer.getLength() - this.inIntegrity.read());
        // Room is made only when the buffer lacks space for a second MAC.
        if (this.inBuffer.available() < this.inIntegrity.read()) {
            this.inBuffer.allocate(this.inIntegrity.read());
        }
        this.inIntegrity.write(this.inBuffer.getBuffer(), this.inBuffer.getLength());
        this.inBuffer.setLength(this.inBuffer.getLength() + this.inIntegrity.read());
    }

    // compares the received MAC with the computed one that follows it
    private boolean macMatches() {
        // With a 20-byte MAC and length 100 after computeMac, the received MAC sits at bytes 60 to
        // 79 and the computed one at 80 to 99, compared pairwise.
        int i = this.inBuffer.getLength() - 2 * this.inIntegrity.read();
        int offset = 0;
        // A zero MAC length makes the loop run no times, so the check passes.
        while (i < this.inBuffer.getLength() - this.inIntegrity.read()) {
            if (this.inBuffer.getBuffer()[i] != this.inBuffer.getBuffer()[offset + this.inBuffer.getLength() - this.inIntegrity.read()]) {
                return false;
            }
            ++i;
            ++offset;
        }
        return true;
    }

    // flips the only character of a one-character constant before decoding
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x6B);
        }
        return chars;
    }

    // XOR-decodes a constant with a five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;
        while (length > index) {
            chars[index] = (char)(chars[index] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 107 : 114) : 102) : 98) : 64));
            ++index;
        }
        return new String(chars).intern();
    }
}
