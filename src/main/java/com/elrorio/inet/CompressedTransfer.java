/*
 * Copies character data between streams, optionally through zlib deflate or inflate, under the
 * TransferMode contract. transferAscii reads plain input and writes to an output that is deflated
 * when compressed is set, while transferBinary inflates the input when compressed is set and
 * writes plain output. Both wrap their streams in buffers of bufferSize and pick a ReplacingCopier
 * or a StreamCopier by comparing encoding with strings[1]. They catch any Throwable and pass it to
 * the listener's transferCompleted in a finally block.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.TransferListener;
import com.elrorio.inet.ftp2.TransferMode;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Class for passing data given a (possibly) compressed input stream.
 */
public final class CompressedTransfer implements TransferMode {
	/**
	 * Default character set encoding.
	 */
	private static final String defaultName = decodeString(decodeChars(""));
	/** 
	 * Default buffer size.
	 */
	private static final int defaultBufferSize = 8092;
    /** 
     * Default copy Chunk size
     */
    private static final int defaultChunkSize = 1024;
	/**
	 * Charset for the writer in transferAscii and the reader in transferBinary; the other side of
	 * each copy uses the platform default charset.
	 */
	private final String charsetName;
	/**
	 * Compared with strings[1] to choose the copier; the short constructors read it from a system
	 * property.
	 */
	private final String encoding;
	/**
	 * Applies to the output side in transferAscii and to the input side in transferBinary.
	 */
	private final boolean compressed;
	private final int bufferSize;
    private final int chunkSize;
	private static final String[] strings =  {
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
	};

	/**
	 * Constructor. 
	 *
	 * @param charsetName The character set encoding
	 * @param encoding a <code>String</code> value
	 * @param bufferSize the buffer size
	 * @param compressed whether the data is compressed
	 * @param chunkSize the copy chunk size
	 */
	public CompressedTransfer(String charsetName, String encoding, int bufferSize, boolean compressed, int chunkSize) {
		// Both names are checked with Assert.isValidString before being stored.
		Assert.isValidString(charsetName); 
		this.charsetName = charsetName;

		Assert.isValidString(encoding);
		this.encoding = encoding;

		// Sizes are checked with Assert.greater against zero; bufferSize sets the Buffered stream
		// sizes, and chunkSize goes to the copiers.
		Assert.greater(bufferSize, 0L, strings[2]);
		this.bufferSize = bufferSize;
		this.compressed = compressed;

		Assert.greater(chunkSize, 0L, strings[3]);
		this.chunkSize = chunkSize;
	}

	/**
	 * Constructor. Default parameter values.
	 * @param compressed whether the data is compressed
	 */
	public CompressedTransfer(boolean compressed) {
		// Uses defaultName as the charset, the system property named by strings[0] as the
		// encoding, and the default sizes.
		this(defaultName, System.getProperty(strings[0]), defaultBufferSize, compressed, defaultChunkSize);
	}

	/** 
	 * Constructor. Default parameter values.
	 */ 
	public CompressedTransfer() {
		this(false);
	}

	/** 
	 * {@inheritDoc}
	 */
	public boolean isAscii() {
		return true;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void transferAscii(InputStream input, OutputStream output, TransferListener listener) {
		Throwable exception = null;
		long count = 0;

		try {
			// The input is never inflated here and is decoded with the platform default charset;
			// only the output side honours compressed.
			InputStreamReader reader = (new InputStreamReader(wrapInput(input, false)));
            OutputStream aos = wrapOutput(output, compressed);
			OutputStreamWriter writer = (new OutputStreamWriter(aos, charsetName));

			if (encoding.equals(strings[1])) {
                (new ReplacingCopier(this, reader, writer, listener, encoding, strings[1], chunkSize)).copy();
			} else {
                (new StreamCopier(this, reader, writer, listener, chunkSize)).copy();
			}

			// Must come after the copy: finish writes the remaining deflate data and trailer, and
			// flush then pushes buffered bytes on to output.
			finishStream(aos);

		} catch (Throwable e) {
			exception = e;
		} finally {
			// Only the input is closed here; output is left open.
			IOTools.close(input);
			listener.transferCompleted(this, count, exception);
		}
	}

	/** 
	 * {@inheritDoc}
	 */
	public void transferBinary(InputStream input, OutputStream output, TransferListener listener) {
		Throwable exception = null;
		long count = 0;

		try {
		    // Inflates first when compressed is set, then decodes with charsetName.
		    InputStreamReader reader = (new InputStreamReader(wrapInput(input, compressed), charsetName));
			OutputStreamWriter writer = (new OutputStreamWriter(wrapOutput(output, false)));

			if (encoding.equals(strings[1])) {
                (new ReplacingCopier(this, reader, writer, listener, strings[1], encoding, chunkSize)).copy();
			} else {
                (new StreamCopier(this, reader, writer, listener, chunkSize)).copy();
			}
		} catch (Throwable e) {
			exception = e;
		} finally {
			// Here the raw output is closed and input is left open.
			IOTools.close(output);
			listener.transferCompleted(this, count, exception);
		}
	}

	private InputStream wrapInput(InputStream input, boolean compressed) {
		InputStream buffered = (new BufferedInputStream(input, bufferSize));
		// The inflater wraps the buffer, so the buffer holds compressed bytes read from input.
		return (compressed ? (new InflaterInputStream(buffered)) : buffered);
	}

	private OutputStream wrapOutput(OutputStream output, boolean compressed) {
		OutputStream buffered = (new BufferedOutputStream(output, bufferSize));
		return (compressed ? (new DeflaterOutputStream(buffered)) : buffered);
	}

	/**
	 * The underlying stream stays open; finish completes the deflate data without closing it.
	 */
	private void finishStream(OutputStream output) throws IOException {
		if (output instanceof DeflaterOutputStream) {
			((DeflaterOutputStream) output).finish();
		}

		output.flush();
	}

	private static char[] decodeChars(String s) {
		char[] cs = s.toCharArray();

		if (cs.length == 1)
			cs[0] ^= 18;

		return cs;
	}

	private static String decodeString(char[] cs) {
		for (int i = 0, len = cs.length; len > i; ++i) {
			cs[i] ^= (i % 5 != 0) ? (i % 5 != 1) ? (i % 5 != 2) ? (i % 5 != 3) ? 18 : 117 : 103 : 125 : 125;
		}

		return (new String(cs)).intern();
	}
}
