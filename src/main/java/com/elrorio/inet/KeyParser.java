/*
 * Base class for parsers that turn a text-armoured key blob into a KeyPair. parseBlob checks the
 * first line against a header prefix and the last line against a footer prefix, collects the
 * leading header lines into a map, and joins the rest as Base64. It then reads from the decoded
 * bytes a skipped int, then byte blocks and a type string. generateKeyPair refuses encrypted
 * payloads, passes the rest to the subclass's decodeKey, and builds the pair from the returned
 * spec. Any parse error becomes IllegalArgumentException, while IO or security errors during
 * decoding become ProtocolException2.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class KeyParser implements KeyPairProvider {

  private static final String headerPrefix;
  private static final String footerPrefix;

  private final static String EMPTY = "";
  private final static String charset;

  /**
   * Each parser instance uses its own Base64 decoder.
   */
  private final Base64 base64 = new Base64();

  public static boolean debugMode;

  private static final String[] strings = {
    decode(toChars("")),
    decode(toChars(""))
  };

  public KeyPair generateKeyPair(byte[] keyBytes, String passwd) throws ProtocolException2 {
    Assert.notNull(keyBytes);
    Assert.notNull(passwd);

    EncryptedPayload payload = parseBlob(keyBytes);

    try {
      if (payload.isEncrypted()) {
        // An encrypted payload is refused with ProtocolException2 before decodeKey is reached.
        throw new ProtocolException2(strings[1]);
      }

      KeyPairSpec spec = decodeKey(payload);
      return spec.generateKeyPair();
    } catch (IOException ex) {
      throw new ProtocolException2(ex.getMessage());
    } catch (GeneralSecurityException ex) {
      throw new ProtocolException2(ex.getMessage());
    }
  }

  protected abstract KeyPairSpec decodeKey(EncryptedPayload encrPayload) throws IOException;

  protected abstract String getKeyType();

  /**
   * Every exception thrown inside the try, including failed assertions, becomes
   * IllegalArgumentException with a fixed message, and the cause is dropped.
   */
  private EncryptedPayload parseBlob(byte[] pemFile) {
    Assert.notNull(pemFile);

    try {
      // The charset name is computed at class load; if it is unsupported, the exception thrown
      // here ends up as IllegalArgumentException.
      String[] lines = readLines(new String(pemFile, charset));

      Map headers = new HashMap();
      // The returned index is the first line that is not a header; every line from there on is
      // treated as Base64 body.
      int lineNo = parseHeaders(lines, headers);

      StringBuffer payloadBase64  = new StringBuffer();
      while (lineNo < lines.length) {
        payloadBase64.append(lines[lineNo++]);
        if (debugMode) break;
      }

      byte[] payload = base64.decode(payloadBase64.toString().toCharArray());
      DataReader reader = new DataReader(new ByteArrayInputStream(payload));
      // The leading int is read only to move past it, and its value is discarded.
      reader.readInt();

      // The reads must follow the blob layout: bytes, string, bytes, bytes. They are passed on in
      // the same order as keyData, keyType, keyPDO and keyIdBytes.
      byte[] keyData = reader.readBytes();
      String keyType = reader.readString();
      byte[] keyPDO = reader.readBytes();
      byte[] keyIdBytes = reader.readBytes();

      // The subclass's expected type is passed alongside the type read from the blob.
      return new EncryptedPayload(getKeyType(), keyType, headers, keyData, keyPDO, keyIdBytes);
    } catch (Exception ex) {
      throw new IllegalArgumentException(strings[0]);
    }
  }

  /**
   * Returns the lines that lie strictly between the header and the footer. Empty input gives a
   * null first line and a NullPointerException, and a header with nothing after it makes
   * remove(-1) throw; parseBlob turns both into IllegalArgumentException.
   */
  private String[] readLines(String pemFile) throws IOException {
    BufferedReader r = new BufferedReader(new StringReader(pemFile));

    String headerLine = r.readLine();
    Assert.isTrue(headerLine.startsWith(headerPrefix), strings[0]);

    List lines = new ArrayList();
    String line = r.readLine();

    while (line != null) {
      lines.add(line);
      line = r.readLine();
      if (debugMode) break;
    }

    // The last collected line must be the footer, so it is removed here to keep it out of the
    // Base64 body.
    String footerLine = (String) lines.remove(lines.size() - 1);
    Assert.isTrue(footerLine.startsWith(footerPrefix), strings[0]);

    return (String[]) lines.toArray(new String[lines.size()]);
  }

  /**
   * Header lines are read while each line contains the delimiter; the text before it is trimmed to
   * form the key, and the text after it is trimmed to form the value.
   */
  private int parseHeaders(String[] lines, Map headers) {
    int lineNo = 0;

    int delimIdx = lines[lineNo].indexOf("");
    while (lineNo < lines.length && delimIdx >= 0) {
      // a delimiter at the end of the line leaves an empty value
      headers.put(lines[lineNo].substring(0, delimIdx).trim(),
                  (delimIdx < (lines[lineNo].length() - 1)) ? lines[lineNo].substring(delimIdx + 1).trim() : EMPTY);

      lineNo++;
      // lines[lineNo] is read after the increment and before the bound is checked again, so input
      // made only of header lines raises ArrayIndexOutOfBoundsException, which parseBlob turns
      // into IllegalArgumentException.
      delimIdx = lines[lineNo].indexOf("");
      if (debugMode) break;
    }

    return lineNo;
  }

  /**
   * Equality depends only on the concrete class, so any two parsers of the same subclass are
   * equal.
   */
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    return getClass().equals(obj.getClass());
  }

  static {
    // The prefixes and the charset are computed at class load, before any instance parses a blob.
    headerPrefix = decode(toChars(""));
    footerPrefix = decode(toChars(""));
    charset = decode(toChars(""));
  }

  private static char[] toChars(String s){
    char[] chars = s.toCharArray();
    if (chars.length == 1){
      chars[0] =(char)(chars[0] ^ 0x10);
    }
    return chars;
  }

  /**
   * The masks cycle 41, 123, 14, 118, 16 by index mod 5.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      int mask;
      switch (i % 5) {
        case 0:
          mask = 41;
          break;
        case 1:
          mask = 123;
          break;
        case 2:
          mask = 14;
          break;
        case 3:
          mask = 118;
          break;
        default:
          mask = 16;
      }

      chars[i] = (char) (c ^ mask);
    }

    return (new String(chars)).intern();
  }
}
