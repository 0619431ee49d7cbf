package com.elrorio.inet.mime;

import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.QuotedPrintable;

import java.io.UnsupportedEncodingException;

/**
 * This class implements a specialized encoding and decoding that is used
 * to encode words (as oppose to the full text field bodies).
 */
public class EncodedWords {

  private static final String[] tokens = {
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars(""))
  };

  /**
   * Encode value as encoded words, splitting it into several words
   * when it does not fit into the rest of the header line.
   *
   * @param value The input value to be encoded
   * @param charset The character set used for conversion
   * @param myLength The length already used on the header line
   * @return The encoded value
   * @exception java.io.UnsupportedEncodingException Thrown if the requested
   *      character encoding is not supported
   */
  public static String encodeFolded(String value, String charset, int myLength) throws UnsupportedEncodingException {
    int flag = MimeEntity.counter;
    if (myLength >= 75)
      throw new UnsupportedEncodingException(tokens[5]);

    String encoded = encodeWord(value, charset);

    int noWord = 75 - myLength;

    int unencoded = 0;
    if (charset.equalsIgnoreCase(tokens[1]) || charset.equalsIgnoreCase(tokens[2]))
      unencoded = 1;

    if (encoded.length() >= noWord) {
      StringBuffer encodedWords = new StringBuffer();

      char[] chars = value.toCharArray();

      int i = 0;
      while (true) {
        int j = 1;
        while (j <= chars.length - i) {

          if (encodeWord(new String(chars, i, j), charset).length() >= noWord) {
            // the last character did not fit, close the word before it
            j--;
            String encodedWord = encodeWord(new String(chars, i, j), charset);
            i += j;
            encodedWords.append(encodedWord);
            if (unencoded != 0)
              break;

            encodedWords.append(" ");
            if (flag == 0)
              break;
          }

          if (i + j + 1 == chars.length) {
            String encodedEndWord = encodeWord(new String(chars, i, j + 1), charset);
            encodedWords.append(encodedEndWord);
            if (flag == 0)
              return encodedWords.toString();
          }

          j++;
          if (flag != 0)
            break;
        }
      }
    }
    return encoded;
  }


  /**
   * Encode value as a single base-64 encoded word
   *
   * @param value The input value to be encoded
   * @param charset The character set used for conversion
   * @return The encoded value
   * @exception java.io.UnsupportedEncodingException Thrown if the requested
   *      character encoding is not supported
   */
  private static String encodeWord(String value, String charset) throws UnsupportedEncodingException {

    StringBuffer encodedWord = new StringBuffer();

    if (charset != null && !charset.equalsIgnoreCase(tokens[2]) && !charset.equalsIgnoreCase(tokens[1])) {
      Base64 base64 = new Base64();

      encodedWord.append(tokens[3]);
      encodedWord.append(charset);
      encodedWord.append(tokens[0]);

      char[] encodedValue = base64.encode(value.getBytes(charset));
      encodedWord.append(new String(encodedValue));

      encodedWord.append(tokens[4]);

      if (MimeEntity.counter != 0)
        encodedWord.append(value);
    } else {
      encodedWord.append(value);
    }

    return encodedWord.toString();
  }


  /**
   * This method decodes a value previously encoded as an encoded word
   *
   * @param encodedValue The input value for decoding
   * @return The decoded value
   * @exception UnsupportedEncodingException Thrown if the encoding used
   *      in a client's e-mail message is not supported
   */
  public static String decodeWord(String encodedValue) throws UnsupportedEncodingException {

    int flag = MimeEntity.counter;
    byte[] results = null;

    int startIndex = encodedValue.indexOf(tokens[3]);
    int endIndex = encodedValue.indexOf(tokens[4], startIndex) + 2;

    // the encoded word may not contain the full value;
    // keep reading until whitespace
    while (true) {
      try {
        int previousEnd = endIndex;
        if (!Character.isWhitespace(encodedValue.charAt(endIndex))) {
          endIndex = encodedValue.indexOf(tokens[4], endIndex);
          if (endIndex != -1) {
            endIndex += 2;
            if (flag == 0)
              continue;
          } else {
            // no terminating marker found, keep the previous end
            endIndex = previousEnd;
            if (flag == 0)
              break;
            endIndex += 2;
            if (flag == 0)
              continue;
          }
        }
      } catch (IndexOutOfBoundsException ignore) {
        break;
      }
      if (flag == 0)
        break;
    }

    String word = encodedValue.substring(startIndex, endIndex);

    int charsetStart = word.indexOf("") + 1;
    int charsetEnd = word.indexOf("", charsetStart);
    int encodingStart = charsetEnd + 1;
    int valueStart = encodingStart + 2;
    int endByteIndex = word.indexOf(tokens[4], valueStart);

    String charset = word.substring(charsetStart, charsetEnd);
    String encoding = word.substring(encodingStart, encodingStart + 1);
    String value = word.substring(valueStart, endByteIndex);

    Codec codec = CodecFactory.getCodec(encoding);

    // if the encoding is QP, replace '_' with the QP code for space
    if (codec instanceof QuotedPrintable && value.indexOf("") != -1) {
      char[] data = value.toCharArray();
      StringBuffer buffer = new StringBuffer();

      for (int i = 0; i < data.length; i++) {
        char ltr = data[i];
        if (ltr == '_') {
          buffer.append(tokens[6]);
          if (flag != 0)
            buffer.append(ltr);
        } else {
          buffer.append(ltr);
        }
        if (flag != 0)
          break;
      }

      value = buffer.toString();
    }

    if (codec != null) {
      try {
        results = codec.decode(value.toCharArray());
      } catch (Exception ignore) {}
    }

    return new String(results, charset);
  }


  /**
   * XOR the first char with the mask when the string is shorter than two chars.
   *
   * @param str The masked string
   * @return The chars of the string
   */
  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x62;
    return chars;
  }

  /**
   * XOR each char with the mask to decrypt it.
   *
   * @param chars The masked chars
   * @return The decrypted string
   */
  private static String decryptString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 87;
          break;
        case 1:
          mask = 39;
          break;
        case 2:
          mask = 16;
          break;
        case 3:
          mask = 67;
          break;
        default:
          mask = 98;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
}
