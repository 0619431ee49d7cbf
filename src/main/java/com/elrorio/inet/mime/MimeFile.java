/*
 * Builds a MimeEntity for file content. It reads bytes from a File or takes them directly, derives
 * the content type from the file name through MimetypesFileTypeMap, adds a strings[0] header
 * carrying the file name, and stores the bytes with setData. Its setContentType override first
 * sets a strings[6] header chosen from the parsed base type and then delegates. getFileName
 * searches several headers for a name.
 */
package com.elrorio.inet.mime;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

public class MimeFile extends MimeEntity {
   /**
    * Used for type lookup and for the file-name parameter; null when the object is built from
    * bytes alone or from another entity.
    */
   private String fileName;
   private String charset;

   private static final String strings[];

   public MimeFile(String fileName, byte[] content) throws HeaderException {
      this(fileName, content, strings[10]);
   }

   /**
    * Re-parses the serialized bytes of mimeData through MimeEntity's byte[] constructor; fileName
    * and charset stay null and loadContent does not run.
    */
   public MimeFile(MimeEntity mimeData) throws HeaderException {
      super(mimeData.toBytes());
   }

   public MimeFile(File f) throws IOException, HeaderException {
      this(f, strings[10]);
   }

   /**
    * Reads the whole file into an array sized by f.length() cast to int. Every constructor except
    * the MimeEntity one runs MimeEntity's no-argument constructor first.
    */
   public MimeFile(File f, String charset) throws IOException,
           HeaderException {
      this.fileName = f.getName();
      this.charset = charset;

      DataInputStream in =
              new DataInputStream(new FileInputStream(f));
      byte[] data = new byte[(int) f.length()];
      in.readFully(data);
      in.close();
      loadContent(data);
   }

   public MimeFile(String fileName, byte[] content, String charset) throws
           HeaderException {
      this.fileName = new String(fileName);
      this.charset = charset;
      loadContent(content);
   }

   public MimeFile(byte[] content) throws HeaderException {
      loadContent(content);
   }

   /**
    * setContentType runs first, then the strings[0] header is set, and finally setData stores the
    * bytes and clears any encodedData, so getContent returns them. With no file name the type is
    * strings[11] and no file-name parameter is added.
    */
   private void loadContent(byte[] content) throws HeaderException {
      MimetypesFileTypeMap types = new MimetypesFileTypeMap();
      String mimeType = null;
      if (fileName != null)
         mimeType = types.getContentType(fileName);
      if (mimeType == null) {
         mimeType = strings[11];
      }
      setContentType(mimeType);
      ParameterizedHeader hdr = new ParameterizedHeader(strings[0],
              strings[12]);
      if (fileName != null) {
         hdr.putParameter(new HeaderParameter(strings[1],
                 fileName, charset));
      }
      setHeader(hdr);
      setData(content);
   }

   public String getContentType() {
      return super.getContentType();
   }

   /**
    * The strings[6] value is strings[7] when the base type equals strings[9], ignoring case, and
    * strings[8] otherwise, including when contentType cannot be parsed.
    */
   public void setContentType(String contentType) throws HeaderException {
      ParameterizedHeader hdr = null;
      MimeType mt = null;
      try {
         mt = new MimeType(contentType);
         String type = mt.getBaseType();
         if (type != null && type.equalsIgnoreCase(strings[9])) {
            hdr = new ParameterizedHeader(strings[6], strings[7]);
         }
         else {
            hdr = new ParameterizedHeader(strings[6], strings[8]);
         }
      }
      catch (MimeTypeParseException mE) {
         hdr = new ParameterizedHeader(strings[6], strings[8]);
      }
      setHeader(hdr);
      super.setContentType(contentType);
   }

   public String getMimeType() {
      ParameterizedHeader hdr = findHeader(strings[6]);

      if (hdr == null)
         return null;

      return hdr.getQuotedValue();
   }

   /**
    * Overwrites the header chosen in setContentType with any value.
    */
   public void setMimeType(String mimeType) throws HeaderException {
      setHeader(new ParameterizedHeader(strings[6], mimeType));
   }

   /**
    * Tries, in order: the strings[1] parameter of the strings[0] header, the strings[4] parameter
    * of the strings[5] header, and, when the strings[0] value equals strings[3], the strings[2]
    * header. Any exception returns null.
    */
   public String getFileName() {
      String name = null;
      try {
         ParameterizedHeader hdr = findHeader(strings[0]);
         HeaderParameter param = null;

         if (hdr != null) {
            param = hdr.getParameter(strings[1]);
         }
         if (param != null) {
            name = param.getQuotedValue();
         }
         else {
            ParameterizedHeader typeHdr = findHeader(strings[5]);
            if (typeHdr != null) {
               param = typeHdr.getParameter(strings[4]);
               if (param != null) {
                  name = param.getQuotedValue();
               }
            }
            if (name == null && hdr.value.equals(strings[3])) {
               hdr = findHeader(strings[2]);
               if (hdr != null) {
                  name = hdr.getQuotedValue();
               }
            }
         }
      }
      catch (Exception e) {
      }
      return name;
   }

   public byte[] getContent() throws Exception {
      return getDecodedData();
   }

   /**
    * A one-character input gets an extra XOR with 0x2c before decodeString; longer input passes
    * through unchanged.
    */
   private static char[] decodeChars(String value) {
      char c[] = value.toCharArray();
      if (c.length == 1) {
         c[0] ^= 0x2c; // ,
      }
      return c;
   }

   /**
    * Same scheme as in MimeEntity but with different constants picked by index mod 5; the result
    * is interned.
    */
   private static String decodeString(char[] value) {
      char[] result = value;
      for (int i = 0, cnt = result.length; i < cnt; i++) {
         int c = result[i];
         switch (i % 5) { // decodes the string
//-----------------------------------------------------------
            case 0:
               c ^= 0x48; // H
               break;

            case 1:
               c ^= 0x4e; // N
               break;

            case 2:
               c ^= 0x41; // A
               break;

            case 3:
               c ^= 0xf;
               break;

            default:
               c ^= 0x2c; // ,
               break;
//-----------------------------------------------------------
         }
         result[i] = (char) c;
      }
      String str = new String(result);
      return str.intern();
   }

   static {
      strings = (new String[] {
              decodeString(decodeChars("")), // 0
              decodeString(decodeChars("")), // 1
              decodeString(decodeChars("")), // 2
              decodeString(decodeChars("")), // 3
              decodeString(decodeChars("")), // 4
              decodeString(decodeChars("")), // 5
              decodeString(decodeChars("")), // 6
              decodeString(decodeChars("")), // 7
              decodeString(decodeChars("")), // 8
              decodeString(decodeChars("")), // 9
              decodeString(decodeChars("")), // 10
              decodeString(decodeChars("")), // 11
              decodeString(decodeChars(""))}); // 12

   }

}
