/*
 * Produces a channel-open request in one of two ways: open sends an open message over the session
 * and builds the object from the confirmation it gets back, while fromRequest parses an open
 * message received from the peer. Both paths end in the protected constructor, which keeps the
 * local and remote host/port pairs beside the ChannelParameters passed to the superclass. The
 * pairs travel in the message payload as local host, local port, remote host, remote port.
 * encodeParameters writes them in that order and fromRequest reads them in the same order.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ChannelOpenRequest extends AbstractSession2 {
	/**
	 * XOR key table that decodeXor cycles through by character index; it must stay declared above
	 * encodedStrings, because static initializers run in textual order and the decoding below
	 * reads it.
	 */
	private static final char[] keys = new char[]{12, 40, 46, 100, 65,};

    /**
     * Decoded once at class load: index 2 is the channel type sent by open, index 0 the type
     * recorded by fromRequest, and index 1 the charset name used to turn host names into bytes and
     * back.
     */
    private static final String[] encodedStrings = {
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
    };

    /**
     * Rejects null endpoints or session, then takes the peer's channel number, window and packet
     * limit from the confirmation returned inside sendOpenRequest.
     */
    public static ChannelOpenRequest open(long maxPacketSize, long initialWindowSize, ConnectionParameters localParameters, ConnectionParameters remoteParameters, AbstractSession session) throws IOException, WrappedIOException {
		Assert.notNull(localParameters);
		Assert.notNull(remoteParameters);
		Assert.notNull(session);
		ChannelParameters config = sendOpenRequest(encodedStrings[2], maxPacketSize, initialWindowSize, localParameters, remoteParameters, session);
		return new ChannelOpenRequest(config, localParameters, remoteParameters, session);
	}
	
	/**
	 * Uses a fresh local id from the session, pairs our own limits with the sender's channel,
	 * window and packet size from the message, and then decodes the payload.
	 */
	public static ChannelOpenRequest fromRequest(long maxPacketSize, long initialWindowSize, ChannelOpenMessage packet, AbstractSession session) throws IOException {
		Assert.notNull(packet);
		Assert.notNull(session);
		long id = session.nextRequestId();
		ChannelParameters config = new ChannelParameters(encodedStrings[0], id, maxPacketSize, initialWindowSize, 
				packet.getSenderChannel(), packet.getInitialWindowSize(), packet.getMaxPacketSize());
		// Payload order is host bytes then int port, twice, local pair first, mirroring
		// encodeParameters.
		ByteArrayInputStream bais = new ByteArrayInputStream(packet.getData());
		ConnectionParameters localParameters = new ConnectionParameters(
				new String(ByteBlock.readRawBytes(bais), encodedStrings[1]), 
				LongCodec.readInt(bais));
		ConnectionParameters remoteParameters = new ConnectionParameters(
				new String(ByteBlock.readRawBytes(bais), encodedStrings[1]), 
				LongCodec.readInt(bais));		
		return new ChannelOpenRequest(config, localParameters, remoteParameters, session);
	}
	
	/**
	 * Allocates the request id before sending, so the returned parameters carry the same id, type
	 * and local limits that went out in the ChannelOpenMessage.
	 */
	protected static ChannelParameters sendOpenRequest(String type, long maxPacketSize, long initialWindowSize, ConnectionParameters localParameters, ConnectionParameters remoteParameters, AbstractSession session) throws IOException, WrappedIOException {
		long id = session.nextRequestId();
		byte[] data = encodeParameters(localParameters, remoteParameters);
		ChannelOpenConfirmation confirmation = session.sendRequest(
				new ChannelOpenMessage(type, id, maxPacketSize, initialWindowSize, data));     
		return new ChannelParameters(type, id, maxPacketSize, initialWindowSize, 
				confirmation.getSenderChannel(), confirmation.getInitialWindowSize(), confirmation.getMaxPacketSize());
	}
	
	/**
	 * Field order here must stay in step with the reads in fromRequest, or hosts and ports would
	 * be read from the wrong positions.
	 */
	protected static byte[] encodeParameters(ConnectionParameters localParameters, ConnectionParameters remoteParameters) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteBlock.writeRawBytes(localParameters.getHost().getBytes(encodedStrings[1]), baos);
		LongCodec.writeInt(localParameters.getPort(), baos);
		ByteBlock.writeRawBytes(remoteParameters.getHost().getBytes(encodedStrings[1]), baos);
		LongCodec.writeInt(remoteParameters.getPort(), baos);
		return baos.toByteArray();
	}
	
	private final ConnectionParameters localParameters;
	private final ConnectionParameters remoteParameters;

    protected ChannelOpenRequest(ChannelParameters config, ConnectionParameters localParameters, ConnectionParameters remoteParameters, AbstractSession session) {
        super(config, session);
		this.localParameters = localParameters;
		this.remoteParameters = remoteParameters;
    }

    public String getLocalHost() {
        return localParameters.getHost();
    }

    public int getLocalPort() {
        return localParameters.getPort();
    }
    
    public String getRemoteHost() {
        return remoteParameters.getHost();
    }

    public int getRemotePort() {
        return remoteParameters.getPort();
    }

	/**
	 * A one-character input is first XORed with 65, so the per-index keys in decodeXor are applied
	 * on top of that; longer inputs pass through unchanged.
	 */
	private static char[] toXorChars(String value) {
				char[] chars = value.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 65;
				}
				return chars;
			}

	/**
	 * XORs each character in place with keys[i % 5], so a six-character input reuses the first key
	 * for its sixth character, and returns the interned result.
	 */
	private static String decodeXor(char[] chars) {
				for (int i = 0, j = chars.length; i < j; i++) {
					chars[i] ^= keys[i % keys.length];
				}
				return new String(chars).intern();
			}

}
