package com.elrorio.inet;

import com.elrorio.inet.hostkey.StreamUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * Key exchange init message.
 */
public class KeyExchangeInit extends Message implements RecordFilter {
    
    /** The message number. */
    public static final int MESSAGE_NUMBER = 20;
    
    /** The length of the cookie. */
    private static final int COOKIE_LENGTH = 16;
    
    /** The cookie. */
    private byte[] cookie;
    
    /** The key exchange algorithms token list. */
    private TokenList kexAlgorithms;
    
    /** The server host key algorithms token list. */
    private TokenList serverHostKeyAlgorithms;
    
    /** The client-server encryption algorithms token list. */
    private TokenList clientServerEncryptionAlgorithms;
    
    /** The server-client encryption algorithms token list. */
    private TokenList serverClientEncryptionAlgorithms;
    
    /** The client-server MAC algorithms token list. */
    private TokenList clientServerMacAlgorithms;
    
    /** The server-client MAC algorithms token list. */
    private TokenList serverClientMacAlgorithms;
    
    /** The client-server compression algorithms token list. */
    private TokenList clientServerCompressionAlgorithms;
    
    /** The server-client compression algorithms token list. */
    private TokenList serverClientCompressionAlgorithms;
    
    /** The client-server languages token list. */
    private TokenList clientServerLanguages;

    /** The server-client languages token list. */
    private TokenList serverClientLanguages;
    
    /** Whether the first key exchange packet follows. */
    private BooleanField2 firstKexPacketFollows;
    
    /** The reserved value. */
    private long reserved;

    /** Raw data the message was parsed from, written back as is. */
    private byte[] rawData = null;
    private static final String[] encodedStrings = {decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    /**
     * Parses input stream.
     *
     * @param input input stream.
     *
     * @return parsed key exchange init message.
     *
     * @throws java.io.IOException on read failure.
     */
    public static KeyExchangeInit readFrom(InputStream input) throws IOException {
        Assert.notNull(input);

        // Read the remaining part of the data from the stream.
        byte[] data = new byte[ input.available() + 1 ];
        data[0] = MESSAGE_NUMBER;
        StreamUtils.readFully(data, 1, data.length - 1, input);

        // Parse the data.
        return new KeyExchangeInit(data);
    }

    /**
     * Creates a key exchange init message.
     */
    public KeyExchangeInit() {
        super(MESSAGE_NUMBER);
        cookie = new byte[COOKIE_LENGTH];
        SecureRandom random = new SecureRandom();
        random.nextBytes(cookie);
        firstKexPacketFollows = BooleanField2.FALSE;
        reserved = 0;
    }

    /**
     * Creates a key exchange init message from raw data.
     *
     * @param rawData raw data.
     *
     * @throws java.io.IOException on read failure.
     */
    public KeyExchangeInit(byte[] rawData) throws IOException {
        super(MESSAGE_NUMBER);
        this.rawData = rawData;

        // Read the header of the packet.
        ByteArrayInputStream input = new ByteArrayInputStream(rawData);
        UnsignedByte.readUnsigned(input);

        // Read the cookie data.
        setCookie(StreamUtils.readBytes(COOKIE_LENGTH, input));
        setKexAlgorithms(TokenList.read(input));
        setServerHostKeyAlgorithms(TokenList.read(input));
        setClientServerEncryptionAlgorithms(TokenList.read(input));
        setServerClientEncryptionAlgorithms(TokenList.read(input));
        setClientServerMacAlgorithms(TokenList.read(input));
        setServerClientMacAlgorithms(TokenList.read(input));
        setClientServerCompressionAlgorithms(TokenList.read(input));
        setServerClientCompressionAlgorithms(TokenList.read(input));
        setClientServerLnguages(TokenList.read(input));
        setServerClientLanguages(TokenList.read(input));
        setFirstKexPacketFollows(BooleanField2.readValue(input));
        setReserved(LongCodec.readLong(input));
        if (Event.handledCount != 0) {
            instanceCount++;
        }
    }

    /**
     * @return the cookie.
     */
    public byte[] getCookie() {
        return cookie;
    }

    /**
     * Sets the cookie.
     *
     * @param newCookie new cookie.
     */
    public void setCookie(byte[] newCookie) {
        Assert.notNull(newCookie);
        Assert.isTrue(newCookie.length == COOKIE_LENGTH, new StringBuffer().append(encodedStrings[0]).append(newCookie.length).toString());
        cookie = newCookie;
    }

    /**
     * @return the key exchange algorithms token list.
     */
    public TokenList getKexAlgorithms() {
        return kexAlgorithms;
    }

    /**
     * Sets the key exchange algorithms token list.
     *
     * @param newKexAlgorithms new key exchange algorithms token list.
     */
    public void setKexAlgorithms(TokenList newKexAlgorithms) {
        Assert.notNull(newKexAlgorithms);
        kexAlgorithms = newKexAlgorithms;
    }

    /**
     * @return the server host key algorithms token list.
     */
    public TokenList getServerHostKeyAlgorithms() {
        return serverHostKeyAlgorithms;
    }

    /**
     * Sets the server host key algorithms token list.
     *
     * @param newServerHostKeyAlgorithms new server host key algorithms token list.
     */
    public void setServerHostKeyAlgorithms(TokenList newServerHostKeyAlgorithms) {
        Assert.notNull(newServerHostKeyAlgorithms);
        serverHostKeyAlgorithms = newServerHostKeyAlgorithms;
    }

    /**
     * @return the client-server encryption algorithms token list.
     */
    public TokenList getClientServerEncryptionAlgorithms() {
        return clientServerEncryptionAlgorithms;
    }

    /**
     * Sets the client-server encryption algorithms token list.
     *
     * @param newClientServerEncryptionAlgorithms new client-server encryption algorithms token list.
     */
    public void setClientServerEncryptionAlgorithms(TokenList newClientServerEncryptionAlgorithms) {
        Assert.notNull(newClientServerEncryptionAlgorithms);
        clientServerEncryptionAlgorithms = newClientServerEncryptionAlgorithms;
    }

    /**
     * @return the server-client encryption algorithms token list.
     */
    public TokenList getServerClientEncryptionAlgorithms() {
        return serverClientEncryptionAlgorithms;
    }

    /**
     * Sets the server-client encryption algorithms token list.
     *
     * @param newServerClientEncryptionAlgorithms new server-client encryption algorithms token list.
     */
    public void setServerClientEncryptionAlgorithms(TokenList newServerClientEncryptionAlgorithms) {
        Assert.notNull(newServerClientEncryptionAlgorithms);
        serverClientEncryptionAlgorithms = newServerClientEncryptionAlgorithms;
    }

    /**
     * @return the client-server MAC algorithms token list.
     */
    public TokenList getClientServerMacAlgorithms() {
        return clientServerMacAlgorithms;
    }

    /**
     * Sets the client-server MAC algorithms token list.
     *
     * @param newClientServerMacAlgorithms new client-server MAC algorithms token list.
     */
    public void setClientServerMacAlgorithms(TokenList newClientServerMacAlgorithms) {
        Assert.notNull(newClientServerMacAlgorithms);
        clientServerMacAlgorithms = newClientServerMacAlgorithms;
    }

    /**
     * @return the server-client MAC algorithms token list.
     */
    public TokenList getServerClientMacAlgorithms() {
        return serverClientMacAlgorithms;
    }

    /**
     * Sets the server-client MAC algorithms token list.
     *
     * @param newServerClientMacAlgorithms new server-client MAC algorithms token list.
     */
    public void setServerClientMacAlgorithms(TokenList newServerClientMacAlgorithms) {
        Assert.notNull(newServerClientMacAlgorithms);
        serverClientMacAlgorithms = newServerClientMacAlgorithms;
    }

    /**
     * @return the client-server compression algorithms token list.
     */
    public TokenList getClientServerCompressionAlgorithms() {
        return clientServerCompressionAlgorithms;
    }

    /**
     * Sets the client-server compression algorithms token list.
     *
     * @param newClientServerCompressionAlgorithms new client-server compression algorithms token list.
     */
    public void setClientServerCompressionAlgorithms(TokenList newClientServerCompressionAlgorithms) {
        Assert.notNull(newClientServerCompressionAlgorithms);
        clientServerCompressionAlgorithms = newClientServerCompressionAlgorithms;
    }

    /**
     * @return the server-client compression algorithms token list.
     */
    public TokenList getServerClientCompressionAlgorithms() {
        return serverClientCompressionAlgorithms;
    }

    /**
     * Sets the server-client compression algorithms token list.
     *
     * @param newServerClientCompressionAlgorithms new server-client compression algorithms token list.
     */
    public void setServerClientCompressionAlgorithms(TokenList newServerClientCompressionAlgorithms) {
        Assert.notNull(newServerClientCompressionAlgorithms);
        serverClientCompressionAlgorithms = newServerClientCompressionAlgorithms;
    }

    /**
     * @return the client-server languages token list.
     */
    public TokenList getClientServerLnguages() {
        return clientServerLanguages;
    }

    /**
     * Sets the client-server languages token list.
     *
     * @param newClientServerLanguages new client-server languages token list.
     */
    public void setClientServerLnguages(TokenList newClientServerLanguages) {
        Assert.notNull(newClientServerLanguages);
        clientServerLanguages = newClientServerLanguages;
    }

    /**
     * @return the server-client languages token list.
     */
    public TokenList getServerClientLanguages() {
        return serverClientLanguages;
    }

    /**
     * Sets the server-client languages token list.
     *
     * @param newServerClientLanguages new server-client languages token list.
     */
    public void setServerClientLanguages(TokenList newServerClientLanguages) {
        Assert.notNull(newServerClientLanguages);
        serverClientLanguages = newServerClientLanguages;
    }

    /**
     * @return the first key exchange packet follows.
     */
    public BooleanField2 getFirstKexPacketFollows() {
        return firstKexPacketFollows;
    }

    /**
     * Sets the first key exchange packet follows.
     *
     * @param newFirstKexPacketFollows new first key exchange packet follows.
     */
    public void setFirstKexPacketFollows(BooleanField2 newFirstKexPacketFollows) {
        Assert.notNull(newFirstKexPacketFollows);
        firstKexPacketFollows = newFirstKexPacketFollows;
    }

    /**
     * @return the reserved value.
     */
    public long getReserved() {
        return reserved;
    }

    /**
     * Sets the reserved value.
     *
     * @param newReserved new reserved value.
     */
    public void setReserved(long newReserved) {
        reserved = newReserved;
    }

    /**
     * Writes the message to the specified output stream.
     *
     * @param output output stream.
     *
     * @throws java.io.IOException on write failure.
     */
    public void writeTo(OutputStream output) throws IOException {
        if (rawData != null) {
            output.write(rawData);
            if (instanceCount == 0) return;
        }

        // Write the header of the packet.
        super.writeTo(output);

        // Write the key exchange init packet.
        output.write(cookie);
        kexAlgorithms.writeTo(output);
        serverHostKeyAlgorithms.writeTo(output);
        clientServerEncryptionAlgorithms.writeTo(output);
        serverClientEncryptionAlgorithms.writeTo(output);
        clientServerMacAlgorithms.writeTo(output);
        serverClientMacAlgorithms.writeTo(output);
        clientServerCompressionAlgorithms.writeTo(output);
        serverClientCompressionAlgorithms.writeTo(output);
        clientServerLanguages.writeTo(output);
        serverClientLanguages.writeTo(output);
        firstKexPacketFollows.write(output);
        LongCodec.writeLong(reserved, output);
    }

    /**
     * Accepts a visitor.
     *
     * @param visitor message visitor.
     *
     * @return value returned by message visitor.
     */
    public boolean accept(MessageVisitor visitor) {
        return visitor.visit(this);
    }

    /**
     * Formats this message as a multi-line string.
     *
     * @return the formatted string.
     */
    public String toString() {
        int count = instanceCount;
        StringBuffer buf = new StringBuffer();
        buf.append( encodedStrings[12] );
        buf.append( encodedStrings[6] ).append(kexAlgorithms);
        buf.append( encodedStrings[3] ).append(serverHostKeyAlgorithms);
        buf.append( encodedStrings[11] ).append(clientServerEncryptionAlgorithms);
        buf.append( encodedStrings[8] ).append(serverClientEncryptionAlgorithms);
        buf.append( encodedStrings[10] ).append(clientServerMacAlgorithms);
        buf.append( encodedStrings[4] ).append(serverClientMacAlgorithms);
        buf.append( encodedStrings[9] ).append(clientServerCompressionAlgorithms);
        buf.append( encodedStrings[1] ).append(serverClientCompressionAlgorithms);
        buf.append( encodedStrings[5] ).append(clientServerLanguages);
        buf.append( encodedStrings[13] ).append(serverClientLanguages);
        buf.append( encodedStrings[7] ).append(firstKexPacketFollows);
        buf.append(encodedStrings[2]).append(reserved);
        String result = buf.toString();
        if (count != 0) ++Event.handledCount;
        return result;
    }
    public static int instanceCount = 0;

    private static char[] decodeChars(final java.lang.String enc) {
        final char[] chars = enc.toCharArray();
        final int len = chars.length;
        if (len == 1) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    private static java.lang.String decodeString(final char[] enc) {
        final int size = (enc).length;
        final char[] chars = enc;
        for (int i = 0; i < size; i++) {char c = chars[i];
            {
                int key = 0;
                switch (i % 5) {
                    case 0:
                        key = 0x27;
                        break;
                    case 1:
                        key = 0x7b;
                        break;
                    case 2:
                        key = 0x4e;
                        break;
                    case 3:
                        key = 0x55;
                        break;
                    default:
                        key = 0x1d;
                }
                chars[i] = (char)(c ^ key);
            }
        }
        return new java.lang.String(chars).intern();
    }
}
