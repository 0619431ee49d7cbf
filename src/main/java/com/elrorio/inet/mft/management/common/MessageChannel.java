/*
 * Frames management messages over a session connection. A frame is a length header, an unsigned
 * type byte, the message id, and the payload written by the message's assembler. Assemblers are
 * looked up as session options: by message class when writing, and by Integer type when reading.
 * Each direction has its own buffer and locks on it, so one read and one write can run at once,
 * while calls in the same direction are serialized.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.LongCodec;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.UnsignedByte;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageChannel {

	/**
	 * Space reserved at the start of the outgoing buffer; the length is written back into it once
	 * the body is complete.
	 */
	private static final int HEADER_SIZE = 4;

	private static final int DEFAULT_BUFFER_SIZE = 256;

	/**
	 * Incoming frames larger than this, 1 GiB, are rejected before any buffering.
	 */
	private static final int MAX_PACKET_LENGTH = 1024 * 1024 * 1024;

	private final Buffer incomingBuffer = new Buffer(DEFAULT_BUFFER_SIZE);
	private final Buffer outgoingBuffer = new Buffer(DEFAULT_BUFFER_SIZE);

	private final BufferInputStream incomingBufferIn = new BufferInputStream(incomingBuffer);
	private final BufferOutputStream outgoingBufferOut = new BufferOutputStream(outgoingBuffer);

	private static final String[] messages = {
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars(""))
	};

	public void writeMessage(ManagerMsg msg) throws IOException {
		synchronized (outgoingBuffer) {
			SessionContext sessionContext = msg.getSession();
			// A message class with no assembler registered as a session option cannot be sent, and
			// the method throws IOException.
			ManagerMsgAssembler assembler = (ManagerMsgAssembler) sessionContext.getOption(msg.getClass());
			if (assembler == null) {
				throw new IOException(messages[1]);
			}
			// Both buffers are reused for every frame, so each call resets them before use.
			outgoingBuffer.reset();
			// save packet size header space
			outgoingBuffer.setLength(HEADER_SIZE);
			// The body is written after the reserved header bytes.
			outgoingBufferOut.setIndex(HEADER_SIZE);
			UnsignedByte.write(assembler.getMessageType(), outgoingBufferOut);
			LongCodec.writeLong(msg.getId(), outgoingBufferOut);
			assembler.store(msg, outgoingBufferOut);
			// Rewinds the stream to index 0 so the length overwrites the reserved header. The
			// length excludes the header: a buffer of 30 bytes writes 26.
			outgoingBufferOut.reset();
			LongCodec.writeLong((long) (outgoingBuffer.getLength() - HEADER_SIZE), (OutputStream) outgoingBufferOut);
			OutputStream os = sessionContext.getConnection().getOutputStream();
			// The whole frame goes out in one write and is flushed, still under the lock, so
			// frames from concurrent writers cannot interleave.
			os.write(outgoingBuffer.getBuffer(), 0, outgoingBuffer.getLength());
			os.flush();
		}
	}

	public ManagerMsg readMessage(SessionContext session) throws IOException {
		ManagerMsg msg;
		synchronized (incomingBuffer) {
			InputStream is = session.getConnection().getInputStream();
			// The long is narrowed to int, so any value outside 0 to 1 GiB is rejected with an
			// IOException.
			int size = (int) LongCodec.readLong(is);
			if (size < 0 || size > MAX_PACKET_LENGTH) {
				throw new IOException(new StringBuffer().append(messages[0]).append(size).toString());
			}
			incomingBuffer.reset();
			// Reads exactly size bytes of body (type, id and payload) into the reset buffer.
			IOTools.read(incomingBuffer, size, is);
			incomingBufferIn.reset();
			int type = UnsignedByte.read(incomingBufferIn);
			long id = LongCodec.readLong(incomingBufferIn);
			// Types are looked up by Integer, while writeMessage looks up by message class, so an
			// assembler must be registered under both keys to be used in both directions.
			ManagerMsgAssembler assembler = (ManagerMsgAssembler) session.getOption(new Integer(type));
			if (assembler != null) {
				msg = assembler.restore(session, id, incomingBufferIn);
			} else {
				// With no assembler, the bytes after the first 1 + HEADER_SIZE of the body are
				// kept raw, so the frame is still consumed and reported instead of failing.
				msg = new ManagerMsgUnknown(session, id, type,
				                            incomingBuffer.getBuffer(), 1 + HEADER_SIZE, incomingBuffer.getLength() - (1 + HEADER_SIZE));
			}
		}
		return msg;
	}

	private static char[] toKeyedChars(String string) {
		char[] tx = string.toCharArray();
		if (tx.length == 1) {
			tx[0] = (char) (tx[0] ^ 'I');
		}
		return tx;
	}

	private static String decodeString(char[] string) {
		int size = string.length;
		char[] ca = string;
		for (int tx = 0; size > tx; ++tx) {
			ca[tx] = (char) (ca[tx] ^ "ZRB<I".charAt(tx % 5));
		}
		return new String(ca).intern();
	}

}
