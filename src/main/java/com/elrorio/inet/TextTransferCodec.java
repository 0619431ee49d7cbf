/*
 * Converts text between a local line-based form and a wire form in which lines are separated by
 * the byte pair 255,1 and the data ends with 255,3, with optional deflate compression on the wire
 * side. transferAscii reads local lines, writes them encoded with separators, then writes the end
 * mark. transferBinary reads wire bytes, replaces recognized 255 pairs with the platform line
 * separator, and stops at a pair whose type has bit two set. Each method reports progress to the
 * listener, calls transferCompleted exactly once with any caught error, and closes one stream.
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
import java.io.Writer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class TextTransferCodec implements TransferMode {

    private static final String defaultEncoding;

    /**
     * Read once at class load from the system property named by strings[0].
     */
    private static final String lineSeparator;

    /**
     * The two shorter constructors pass this same value as the literal 8092.
     */
    private static final int defaultBufferSize = 8092;

    private final String encoding;

    private final int bufferSize;

    /**
     * Applies only to the wire side: output is deflated in transferAscii and input is inflated in
     * transferBinary.
     */
    private final boolean compressed;

    private static final String[] strings;
    static {
    defaultEncoding = decodeString(stringToChars(""));
    String[] arrstring = new String[2];
    arrstring[0] = decodeString(stringToChars(""));
    arrstring[1] = decodeString(stringToChars(""));
    strings = arrstring;
    lineSeparator = System.getProperty(strings[0]);
  }
  
  public TextTransferCodec(String encoding, int bufferSize, boolean compressed) {
    // Rejects an invalid encoding or a buffer size of 0 or less before any field is assigned.
    Assert.isValidString(encoding);
    this.encoding = encoding;
    Assert.greater(bufferSize, 0L, strings[1]);
    this.bufferSize = bufferSize;
    this.compressed = compressed;
  }
  
  public TextTransferCodec(boolean compressed) {
    this(defaultEncoding, 8092, compressed);
  }
  
  public TextTransferCodec() {
    this(defaultEncoding, 8092, false);
  }
  
  public boolean isAscii() {
    return false;
  }
  
  public void transferAscii(InputStream sourceStream, OutputStream targetStream, TransferListener handler) {
    Throwable error = null;
    long amount = 0L;
    try {
      // The reader uses the platform default charset, while output bytes use the configured
      // encoding.
      InputStreamReader fileReader = new InputStreamReader(wrapInput(sourceStream, false));
      OutputStream dataStream = wrapOutput(targetStream, compressed);
      StringBuffer lineBuffer = new StringBuffer();
      // Reads the separator property again on each call; this local variable shadows the static
      // field.
      String lineSeparator = System.getProperty(strings[0]);
      boolean first = true;
      // Loops until readSequence returns -1, filling lineBuffer with one line per pass.
      while (IOTools.readSequence(fileReader, lineBuffer, lineSeparator, false) != -1) {
        // The marker goes before every line except the first, so N lines produce N-1 separators.
        if (!first) {
          // marker between lines: 255 followed by 1
          dataStream.write(255);
          dataStream.write(1);
        }
        byte[] data = lineBuffer.toString().getBytes(encoding);
        dataStream.write(data);
        // Counts characters rather than encoded bytes, plus two. For lines of 10 and 5 characters,
        // amount goes 12, then 19, and the end mark brings it to 21.
        amount += lineBuffer.length() + 2;
        handler.dataTransferred(this, lineBuffer.length() + 2, amount);
        if (first)
          first = false;
        // Clears the buffer so the next line does not append to this one.
        lineBuffer.setLength(0);
      } 
      // end-of-data marker: 255 followed by 3
      dataStream.write(255);
      dataStream.write(3);
      amount += 2L;
      handler.dataTransferred(this, 2L, amount);
      // Completes deflation when compressed, then flushes, so the data reaches the target before
      // the finally block runs.
      finishOutput(dataStream);
    } catch (Throwable th) {
      error = th;
    } finally {
      // Only the source is closed here; the target is left to the caller.
      IOTools.close(sourceStream);
      handler.transferCompleted(this, amount, error);
    } 
  }
  
  public void transferBinary(InputStream sourceStream, OutputStream targetStream, TransferListener handler) {
    Throwable error = null;
    long amount = 0L;
    try {
      InputStream inputStream = wrapInput(sourceStream, compressed);
      Writer outputWriter = new OutputStreamWriter(wrapOutput(targetStream, false), encoding);
      int ch = -1;
      int length = 0;
      // length restarts at 1 for each byte read.
      while ((ch = inputStream.read()) != -1) {
        length = 1;
        // A 255 byte begins a two-byte mark. If the following byte is not a valid type, it is
        // written as an ordinary character with length 2.
        if (ch == 255) {
          ch = inputStream.read();
          length++;
          // End of input right after a 255 stops the loop without writing anything.
          if (ch == -1)
            break; 
          if (ProtocolConstants.isValidType(ch)) {
            outputWriter.write(lineSeparator);
            length += lineSeparator.length();
            // A mark type with bit two set ends the transfer after its separator is written.
            if (ProtocolConstants.hasBitTwo(ch))
              break; 
            continue;
          } 
        } 
        outputWriter.write(ch);
        amount += length;
        handler.dataTransferred(this, length, amount);
      } 
      amount += length;
      handler.dataTransferred(this, length, amount);
      // Flushes the buffered writer so the characters reach the target before it is closed in the
      // finally block.
      outputWriter.flush();
    } catch (Throwable th) {
      error = th;
    } finally {
      // Here the target is closed instead of the source, the reverse of transferAscii.
      IOTools.close(targetStream);
      handler.transferCompleted(this, amount, error);
    } 
  }
  
  /**
   * The compressed parameter shadows the field, so callers choose per side whether inflation
   * applies.
   */
  private InputStream wrapInput(InputStream sourceStream, boolean compressed) {
    InputStream inputstream = new BufferedInputStream(sourceStream, bufferSize);
    return (compressed ? new InflaterInputStream(inputstream) : inputstream);
  }
  
  private OutputStream wrapOutput(OutputStream targetStream, boolean compressed) {
    OutputStream outputstream = new BufferedOutputStream(targetStream, bufferSize);
    return (compressed ? new DeflaterOutputStream(outputstream) : outputstream);
  }
  
  /**
   * finish writes the remaining compressed data without closing the underlying stream.
   */
  private void finishOutput(OutputStream outputstream) throws IOException {
    if (outputstream instanceof DeflaterOutputStream)
      ((DeflaterOutputStream)outputstream).finish(); 
    outputstream.flush();
  }
  
  private static char[] stringToChars(String s) {
    char ac[] = s.toCharArray();
    if( ac.length == 1 )
      ac[0] ^= 124;
    return ac;
  }
  
  /**
   * XORs each character with one of five keys chosen by index modulo 5 and returns the interned
   * string.
   */
  private static String decodeString(char ac[]) {
    int i = ac.length;
    for(int j = 0;i > j; j++) {
      char c = ac[j];
      short c1;
      switch(j % 5) {
      case 0:
        c1 = 90;
        break;
      case 1:
        c1 = 98;
        break;
      case 2:
        c1 = 77;
        break;
      case 3:
        c1 = 66;
        break;
      default:
        c1 = 124;
        break;
      }
      ac[j] = (char)(c ^ c1);
    }

    return (new String(ac)).intern();
    }
}
