/*
 * Static helpers for space-separated tokens, read and written byte by byte on streams. The readers
 * skip leading spaces, collect bytes in a Buffer and decode them with the given charset name,
 * returning null at end of stream. writeToken is their counterpart. It can prefix a space and,
 * when asked, wraps tokens that contain a space in quotes so readQuotedToken can read them back
 * whole.
 */
package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TokenIo {
  
  public static final char SPACE = ' ';
  public static final char QUOTE = '"';

  // Skips leading spaces, then reads up to the next space, or to the end of the stream if allowSpaces is set
  public static String readToken(InputStream is, boolean allowSpaces, String encoding) throws IOException {
    Buffer buffer = new Buffer(10);
    int c;
    while ((c = is.read()) == SPACE) {
    }
    if (c == -1)
      return null;
    // The skip loop has already consumed the first non-space byte, so that byte is stored here.
    buffer.append((byte) c);
    while ((c = is.read()) != -1 && (allowSpaces || c != SPACE))
      buffer.append((byte) c);
    return buffer.getLength() > 0 ? StringTools.decode(buffer.getBuffer(), 0, buffer.getLength(), encoding) : null;
  }

  public static String readQuotedToken(InputStream is, String encoding) throws IOException {
    Buffer buffer = new Buffer(10);
    boolean quoteFound = false;
    int c;
    while ((c = is.read()) == SPACE) {
    }
    if (c == -1)
      return null;
    // An opening quote is consumed, not stored. Inside quotes, spaces are kept and the next quote
    // ends the token, so '  "a b" c' yields a b. Without a quote, reading stops at the next space.
    quoteFound = (c == QUOTE);
    if (!quoteFound)
      buffer.append((byte) c);
    while ((c = is.read()) != -1 && (c != SPACE || quoteFound) && (!quoteFound || c != QUOTE))
      buffer.append((byte) c);
    // An empty pair of quotes leaves the buffer empty and returns null, the same result as end of
    // stream.
    return buffer.getLength() > 0 ? StringTools.decode(buffer.getBuffer(), 0, buffer.getLength(), encoding) : null;
  }

  public static void writeToken(String token, String encoding, boolean quoted, boolean addSpace, OutputStream os) throws IOException {
    if (!StringTools.isValidString(token))
      return;
    if (addSpace)
      os.write(SPACE);
    byte[] tokenBytes = StringTools.encode(token, encoding);
    // Quotes are added only when requested and the token contains a space; otherwise the bytes are
    // written bare.
    if (quoted && token.indexOf(SPACE) != -1) {
      os.write(QUOTE);
      os.write(tokenBytes);
      os.write(QUOTE);
    } else {
      os.write(tokenBytes);
    }
  }
  
  private TokenIo() {}

} // TokenIo
