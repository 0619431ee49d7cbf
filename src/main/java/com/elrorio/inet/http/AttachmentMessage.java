/*
 * Builds a multipart HTTP request body out of parts: text fields from name/value pairs, file
 * contents read from disk, and in-memory byte arrays. Each add method creates a MimeEntity, sets a
 * header carrying the field name (and a file name for attachments), and for attachments also sets
 * a content type looked up from the file name plus a second header whose value depends on that
 * type's primary type. Every part then goes through enqueue. On its first call, when no content id
 * exists yet, enqueue installs the request-level multipart content type with a parameter built
 * from a constant prefix and the current time.
 */
package com.elrorio.inet.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mime.HeaderParameter;
import com.elrorio.inet.mime.MimeEntity;
import com.elrorio.inet.mime.ParameterizedHeader;

public class AttachmentMessage extends HttpRequest {

  //
  // Private Constants
  //

  private static final String[] STRINGS = {decode(prepare("")), decode(prepare("")),
      decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
      decode(prepare("")), decode(prepare("")),
      decode(prepare("")), decode(prepare("")), decode(prepare("")),
      decode(prepare("")), decode(prepare("")), decode(prepare(""))};

  //
  // Constructors
  //

  public AttachmentMessage(String url) throws HttpException {
    // Passes the URL and the constant at index 13 to the HttpRequest constructor, then sets the
    // content type at once. A HeaderException is rethrown as HttpException with its cause kept.
    super(url, STRINGS[13]);
    try {
      setContentType(STRINGS[10]);
    } catch (HeaderException headerEx) {
      throw new HttpException(headerEx.getMessage(), headerEx);
    }
  }

  /**
   * Adds a text part whose data is the value. An empty name leaves out the name parameter. A
   * HeaderException drops the part without notice, and an HttpException from enqueue is only
   * printed, so callers never see either failure.
   */
  public void addParamPair(String name, String value) {
    try {
      MimeEntity part = new MimeEntity();
      ParameterizedHeader header = new ParameterizedHeader(STRINGS[0], STRINGS[7]);
      header.setWrapEnabled(false);
      if (name.length() > 0) {
        header.putParameter(new HeaderParameter(STRINGS[4], "" + name + ""));
      }
      part.setHeader(header);
      part.setText(value);
      enqueue(part);
    } catch (HeaderException headerEx) {
      // a parameter with an invalid header is skipped
    } catch (HttpException httpEx) {
      httpEx.printStackTrace();
    }
  }

  /**
   * Unpacks the pair and delegates, so it follows the same rules as addParamPair.
   */
  public void addParam(NameValuePair param) {
    addParamPair(param.getName(), param.getValue());
  }

  /**
   * Reads the whole file into memory in 2048-byte chunks before building the part. An empty
   * fileName falls back to file.getName(). Any failure other than a MIME type parse error is
   * rethrown as HttpException, and in that case the part is not enqueued.
   */
  public void addFileAttachment(String fieldName, String fileName, File file) throws HttpException {
    MimeEntity part = null;
    byte[] data = null;
    FileInputStream stream = null;
    try {
      stream = new FileInputStream(file);
      byte[] buffer = new byte[2048];
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int read;
      while ((read = stream.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
      data = out.toByteArray();
      part = new MimeEntity();
      ParameterizedHeader header = new ParameterizedHeader(STRINGS[0], STRINGS[7]);
      header.setWrapEnabled(false);
      if (fieldName.length() > 0) {
        header.putParameter(new HeaderParameter(STRINGS[4], "" + fieldName + ""));
      }
      header.putParameter(new HeaderParameter(STRINGS[5],
          (fileName.length() == 0) ? ("" + file.getName() + "") : ("" + fileName + "")));
      part.setHeader(header);
      // The type comes from the file's own name, not from fileName, so a caller-chosen name does
      // not affect it. A null result falls back to the constant at index 9.
      String contentType = new MimetypesFileTypeMap().getContentType(file.getName());
      if (contentType == null) {
        contentType = STRINGS[9];
      }
      part.setHeader(new ParameterizedHeader(STRINGS[6], contentType));
      String str = new MimeType(contentType).getPrimaryType();
      // When the primary type equals the constant at index 2, the header at index 1 gets the value
      // at index 8; every other type gets the value at index 3.
      if (str != null && str.equals(STRINGS[2])) {
        part.setHeader(new ParameterizedHeader(STRINGS[1], STRINGS[8]));
      } else {
        part.setHeader(new ParameterizedHeader(STRINGS[1], STRINGS[3]));
      }
    } catch (MimeTypeParseException mimeEx) {
      try {
        part.setHeader(new ParameterizedHeader(STRINGS[1], STRINGS[8]));
      } catch (HeaderException headerEx) {
        throw new HttpException(headerEx.getMessage(), headerEx);
      }
    } catch (Exception exception) {
      throw new HttpException(exception.getMessage(), exception);
    } finally {
      // Closing happens whether reading succeeded or not; an error on close is swallowed so it
      // cannot hide the original exception.
      try {
        if (stream != null) {
          stream.close();
        }
      } catch (IOException ioex) {
        // closing errors are ignored
      }
    }
    // Reached only when no exception escaped, so data holds the complete file contents.
    part.setData(data);
    enqueue(part);
  }

  /**
   * Same header logic as addFileAttachment, but no I/O is done: fileName is used as given, with no
   * fallback, both for the header parameter and for the type lookup. The array is handed to the
   * part as passed.
   */
  public void addBytesAttachment(String fieldName, String fileName, byte[] data) throws HttpException {
    MimeEntity part = null;
    try {
      part = new MimeEntity();
      ParameterizedHeader header = new ParameterizedHeader(STRINGS[0], STRINGS[7]);
      header.setWrapEnabled(false);
      if (fieldName.length() > 0) {
        header.putParameter(new HeaderParameter(STRINGS[4], "" + fieldName + ""));
      }
      header.putParameter(new HeaderParameter(STRINGS[5], "" + fileName + ""));
      part.setHeader(header);
      String contentType = new MimetypesFileTypeMap().getContentType(fileName);
      if (contentType == null) {
        contentType = STRINGS[9];
      }
      part.setHeader(new ParameterizedHeader(STRINGS[6], contentType));
      String str = new MimeType(contentType).getPrimaryType();
      if (str != null && str.equals(STRINGS[2])) {
        part.setHeader(new ParameterizedHeader(STRINGS[1], STRINGS[8]));
      } else {
        part.setHeader(new ParameterizedHeader(STRINGS[1], STRINGS[3]));
      }
    } catch (MimeTypeParseException mimeEx) {
      try {
        part.setHeader(new ParameterizedHeader(STRINGS[1], STRINGS[8]));
      } catch (HeaderException headerEx) {
        throw new HttpException(headerEx.getMessage(), headerEx);
      }
    } catch (Exception exception) {
      throw new HttpException(exception.getMessage(), exception);
    }
    part.setData(data);
    enqueue(part);
  }

  // adds the part and sets up the multipart header on first use
  private void enqueue(MimeEntity part) throws HttpException {
    // Holding the lock across the append and the first-use header check keeps two concurrent adds
    // from both installing the multipart header.
    synchronized (this) {
      try {
        parts.addElement(part);
        if (getContentId() == null) {
          // The parameter value is the prefix at index 12 followed by the decimal digits of
          // System.currentTimeMillis(), so two messages built in the same millisecond get the same
          // value.
          String value = new String(STRINGS[12]) + Long.toString(System.currentTimeMillis());
          ParameterizedHeader newHeader = new ParameterizedHeader(STRINGS[6], STRINGS[10]);
          newHeader.putParameter(new HeaderParameter(STRINGS[11], value));
          setHeader(newHeader);
          // Keeps the inherited contentType field in step with the header just installed.
          contentType = new String(STRINGS[10]);
        }
      } catch (HeaderException headerEx) {
        throw new HttpException(headerEx.getMessage(), headerEx);
      }
    }
  }

  /**
   * Only a one-character input gets an extra XOR with 0x14 before decode; longer and empty inputs
   * pass through unchanged.
   */
  private static char[] prepare(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x14;
    }
    return chars;
  }

  /**
   * XORs each character with a key chosen by its position modulo 5, repeating every five
   * characters; for example, index 7 gives 7 % 5 = 2 and key 10. The result is interned.
   */
  private static String decode(char[] chars) {
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 55;
          break;
        case 1:
          key = 15;
          break;
        case 2:
          key = 10;
          break;
        case 3:
          key = 43;
          break;
        default:
          key = 20;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }
}
