/*
 * Represents one MIME entity: an ordered list of ParameterizedHeader objects, a body held either
 * as unencoded data or as encoded bytes, and nested MimeEntity parts. The byte[] constructor
 * splits raw bytes into header and body text. parseHeaders unfolds continuation lines into
 * headers. parseBody splits the body on its boundary parameter and builds each part recursively
 * with the same constructor. Mutators set dirty; until then toBytes returns the original rawData,
 * and afterwards it re-serializes headers, body and parts with boundary lines. headers and
 * headerIndex are filled together by addHeader and setHeader, and literal names and separators
 * come from the strings table built in the static initializer.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.LicenseChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MimeEntity implements HeaderConstants, Serializable {
   /**
    * Unencoded body content set by setData, setText, setTextWithCharset or loadFrom; toBytes
    * encodes it with the codec chosen from getEncoding.
    */
   protected byte[] data;
   /**
    * Body bytes as stored on the wire: the whole parsed body, or for a boundary-split body only
    * the segment before the first part. setData and setTextWithCharset clear it so that data takes
    * over.
    */
   protected byte[] encodedData;
   /**
    * The exact bytes given to the byte[] constructor; toBytes returns them unchanged while dirty
    * is false.
    */
   protected byte[] rawData;

   /**
    * Cached content-type value, assigned by setContentType, by addHeader when the name matches
    * strings[14], and by addPart.
    */
   protected String contentType;
   protected String name;
   /**
    * Headers in insertion order; duplicate names are allowed and toBytes writes all of them.
    */
   protected Vector headers;
   /**
    * Child MimeEntity objects that toBytes writes after the body, each framed by the boundary from
    * getContentId.
    */
   protected Vector parts;
   /**
    * Maps a lowercased header name to the header most recently added or set under that name;
    * findHeader reads only this map, not the headers list.
    */
   protected Hashtable headerIndex;
   /**
    * Set by the mutators so that toBytes rebuilds its output instead of returning rawData; the
    * byte[] constructor clears it after parsing.
    */
   protected boolean dirty;

   /**
    * Literal strings used throughout this class, referred to by index and filled once by the
    * static initializer.
    */
   private static final String strings[];

   public MimeEntity() {
      this.data = null;
      this.encodedData = null;
      this.rawData = null;

      this.contentType = null;
      this.name = null;
      this.headers = new Vector();
      this.parts = new Vector();

      this.headerIndex = new Hashtable();
      this.dirty = false;

      // Construction fails with a RuntimeException carrying the checker's message when
      // checkLicense returns false.
      LicenseChecker lc = new LicenseChecker();
      if (!lc.checkLicense())
         throw new RuntimeException(lc.getMessage());

      this.headers = new Vector();
      this.parts = new Vector();
   }

   public MimeEntity(byte[] data) throws HeaderException {
      this.data = null;
      this.encodedData = null;
      this.rawData = null;

      this.contentType = null;
      this.name = null;
      this.headers = new Vector();
      this.parts = new Vector();

      this.headerIndex = new Hashtable();
      this.dirty = false;

      // Kept so that an unmodified entity serializes back to exactly these bytes.
      rawData = data;
      try {
         ByteBufferTokenizer bufferTokenizer = null;
         ByteBuffer byteBuffer = new ByteBuffer(data);

         ByteBuffer headerBuf = new ByteBuffer();
         ByteBuffer bodyBuf = new ByteBuffer();

         int index;
         // When the strings[12] separator is present, everything before it is header and the body
         // starts four bytes after the start of the match.
         if ((index = byteBuffer.indexOf(strings[12].getBytes())) != -1) {
            headerBuf.append(byteBuffer.getBuffer(0, index));

            byteBuffer = byteBuffer.getBuffer(index + 4);
            bodyBuf.append(byteBuffer);
         }
         else {
            // Without that separator, the input is split into lines on strings[9] and each line is
            // classified in turn.
            bufferTokenizer = new ByteBufferTokenizer(byteBuffer,
                    strings[9].getBytes(), true, false);

            boolean isBody = false;

            int nextBufferLength = 0;
            while (bufferTokenizer.hasMoreElements()) {
               ByteBuffer lastBuffer = (ByteBuffer) bufferTokenizer.
                       nextElement();

               // A line that starts with a space or tab, or contains a colon, stays in the header
               // only until the first other line; isBody then stays true. For the lines "A: 1", "
               // x", "hi", "B: 2", the first two go to the header, and "hi" and "B: 2" go to the
               // body.
               if (!isBody && (lastBuffer.indexOf((byte) (' ')) == 0 ||
                       lastBuffer.indexOf((byte) ('\t')) == 0)) {
                  headerBuf.append(lastBuffer);
                  headerBuf.append(strings[9].getBytes());
               }
               else if (!isBody && lastBuffer.indexOf((byte) (':')) != -1) {
                  headerBuf.append(lastBuffer);
                  headerBuf.append(strings[9].getBytes());
               }
               else {
                  isBody = true;

                  bodyBuf.append(lastBuffer);
                  bodyBuf.append(strings[9].getBytes()); // add until end of
                  // stream
               }
               ++nextBufferLength;
            }
         }
         // Headers must be parsed first because parseBody looks up the strings[3] header to decide
         // whether to split on a boundary.
         parseHeaders(headerBuf);
         parseBody(bodyBuf);
      }
      catch (Exception e) {
      }
      finally {
         // Parsing calls addHeader and addPart, both of which set dirty; clearing it here lets
         // toBytes return rawData for a freshly parsed entity. Exceptions are caught above, so the
         // entity keeps whatever headers and parts were built before a failure.
         dirty = false;
      }
   }

   /**
    * Returns rawData when the entity was built from bytes and is unchanged. Otherwise it writes
    * each header followed by strings[9], then a strings[9] separator, the body and the parts.
    * Parts are serialized recursively, so an unmodified parsed part is copied byte for byte from
    * its own rawData.
    */
   public byte[] toBytes() throws HeaderException {
      if (rawData != null && !dirty)
         return rawData;

      try {
         ByteBuffer byteBuffer = new ByteBuffer();

         for (int i = 0; i < this.headers.size(); i++) {
            byteBuffer.append( ( (ParameterizedHeader) headers.elementAt(i)).
                              toString(),
                              strings[8]);

            byteBuffer.append(strings[9], strings[8]);
         }

         // With no decoded data, the body written is encodedData as stored; for a parsed entity
         // this is the text before the first part.
         if (data == null || data.length <= 0) {
            byteBuffer.append(strings[9], strings[8]);
            if (encodedData != null && encodedData.length > 0) {
               byteBuffer.append(encodedData);

               // add separator before first part
               if (this.parts.size() > 0)
                  byteBuffer.append(strings[9], strings[8]);
            }
            // With boundary B from getContentId, parts P0 and P1 are written as strings[10] B
            // strings[9] P0, then strings[9] strings[10] B strings[9] P1, followed by the closing
            // strings[9] strings[10] B strings[10] strings[9] below.
            for (int i = 0; i < this.parts.size(); i++) {
               if (i != 0)
                  byteBuffer.append(strings[9], strings[8]);
               byteBuffer.append(strings[10], strings[8]);
               byteBuffer.append(this.getContentId(), strings[8]);
               byteBuffer.append(strings[9], strings[8]);
               byteBuffer.append( ( (MimeEntity) this.parts.elementAt(i)).
                                 toBytes());
            }
            if (this.parts.size() > 0) {
               byteBuffer.append(strings[9], strings[8]);
               byteBuffer.append(strings[10], strings[8]);
               byteBuffer.append(this.getContentId(), strings[8]);
               byteBuffer.append(strings[10], strings[8]);
               byteBuffer.append(strings[9], strings[8]);
            }
         }
         else {
            byteBuffer.append(strings[9], strings[8]);
            // The codec is chosen from the header that getEncoding reads; a null codec means data
            // is written as is.
            Codec codec = CodecFactory.getCodec(getEncoding());

            if (codec != null) {
               char[] encodedData = codec.encode(data);
               // Uuencode output is wrapped by inserting a newline before every 64th character, so
               // 130 encoded characters become lines of 64, 64 and 2.
               if (codec instanceof Uuencode) {
                  for (int i = 0; i < encodedData.length; i++) {
                     if (i % 64 == 0 && i > 0)
                        byteBuffer.append('\n');
                     byteBuffer.append(encodedData[i]);
                  }
               }
               else {
                  byteBuffer.append(new String(encodedData), strings[8]);
               }
            }
            else {
               byteBuffer.append(data);
            }

            // add separator before first part
            if (this.parts.size() > 0)
               byteBuffer.append(strings[9], strings[8]);

            // data is non-null in this branch, so the first part gets a strings[9] here in
            // addition to the one appended just above; later parts get one each, as in the other
            // branch.
            for (int i = 0; i < this.parts.size(); i++) {
               if (i == 0) {
                  if (data != null) {
                     byteBuffer.append(strings[9], strings[8]);
                  }
               }
               else {
                  byteBuffer.append(strings[9], strings[8]);
               }
               byteBuffer.append(strings[10], strings[8]);
               byteBuffer.append(this.getContentId(), strings[8]);

               byteBuffer.append(strings[9], strings[8]);

               byteBuffer.append( ( (MimeEntity) this.parts.elementAt(i)).
                                 toBytes());
            }
            if (this.parts.size() > 0) {
               byteBuffer.append(strings[9], strings[8]);
               byteBuffer.append(strings[10], strings[8]);
               byteBuffer.append(this.getContentId(), strings[8]);
               byteBuffer.append(strings[10], strings[8]);
               byteBuffer.append(strings[9], strings[8]);
            }
         }

         return byteBuffer.toByteArray();
      }
      catch (UnsupportedEncodingException uE) {
         UnsupportedEncodingException ex = uE;
         // An unknown charset name in strings[8] surfaces as a HeaderException with the message
         // strings[7].
         throw new HeaderException(strings[7], ex);
      }
   }

   /**
    * Splits the body only when the lowercased strings[3] header value starts with strings[18] and
    * the header has a strings[15] parameter; in every other case the whole body becomes
    * encodedData.
    */
   private void parseBody(ByteBuffer buffer) throws
           UnsupportedEncodingException, HeaderException {
      ParameterizedHeader hdr = findHeader(strings[3]);
      int index;
      String boundaryVal = null;
      HeaderParameter boundary = null;
      ByteBufferTokenizer mimeParts = null;
      if (hdr == null) {
         encodedData = buffer.toByteArray();
      }
      else if (hdr.getQuotedValue().toLowerCase().
               startsWith(strings[18]) &&
               hdr.getParameter(strings[15]) != null) {
         boundary = hdr.getParameter(strings[15]);
         // The split delimiter is strings[19] + boundary + strings[9], with the boundary trimmed
         // and its double quotes removed; for example, a value of "abc" gives strings[19] abc
         // strings[9].
         boundaryVal = new StringBuffer().append(strings[19]).append(
                 removeChar(boundary.value.trim(),
                            '"')).append(strings[9]).toString();
         // Looks for the closing marker strings[19] boundary strings[10], falling back to
         // strings[10] boundary strings[10]. Text from the marker on is dropped, and when no
         // marker is found the whole buffer is kept.
         index = buffer.indexOf(new StringBuffer().append(strings[19]).append(
                 removeChar(boundary.value.trim(),
                            '"')).append(strings[10]).toString(), strings[8]);
         if (index == -1) { // not proper separator
            index = buffer.indexOf(new StringBuffer().append(strings[10]).
                                   append(
                    removeChar(boundary.value.trim(),
                               '"')).append(strings[10]).toString(),
                                   strings[8]);
         }
         if (index == -1) {
            buffer = buffer.getBuffer(0);
         }
         else {
            buffer = buffer.getBuffer(0, index);
         }
         if (buffer.startsWith(strings[10], strings[8])) {
            ByteBuffer temp = new ByteBuffer();
            temp.append(strings[9], strings[8]);
            temp.append(buffer);
            buffer = temp;
         }
         mimeParts = new ByteBufferTokenizer(buffer,
                                             boundaryVal.getBytes(strings[
                                                     8]), true, false);
         boolean firstToken = false;
         // The first token is the text before the first delimiter and becomes encodedData; each
         // later token is parsed by the byte[] constructor into a child entity.
         if (mimeParts.hasMoreElements()) {
            ByteBuffer segment = mimeParts.nextToken();
            this.encodedData = segment.toByteArray();
         }
         while (mimeParts.hasMoreElements()) {
            ByteBuffer segment = mimeParts.nextToken();
            MimeEntity entity = new MimeEntity(segment.toByteArray());
            // addPart finds the boundary already set by the parsed header, so it generates none,
            // but it still drops any strings[11] headers from the headers list.
            addPart(entity);
         }
      }
      else {
         encodedData = buffer.toByteArray();
      }
   }

   /**
    * Splits the buffer on CR LF and unfolds continuation lines: a line starting with a space or
    * tab is appended to the previous line without that first character. The joined text is then
    * parsed as one ParameterizedHeader, so "Subject: a" followed by " b" yields a single header.
    */
   private void parseHeaders(ByteBuffer buffer) throws
           UnsupportedEncodingException, HeaderException {
      byte[] lineSep = new byte[] {
              (byte) 13,
              (byte) 10};

      ByteBufferTokenizer bufferTokenizer = new ByteBufferTokenizer(buffer,
              lineSep,
              true); // return delimiters
      ByteBuffer lastBuffer = bufferTokenizer.nextToken();

      ByteBuffer headerBuffer = new ByteBuffer();
      // A single token means a single header line, which is added only when it parses to a named
      // header.
      if (bufferTokenizer.hasMoreElements() == false) {
         ParameterizedHeader header = new ParameterizedHeader();
         header.parseBuffer(buffer);
         if (header.hasName()) {
            addHeader(header);
         }
      }
      else {
         boolean atEndOfTokens = false;
         while (bufferTokenizer.hasMoreElements() == true) {
            headerBuffer.append(lastBuffer);

            lastBuffer = bufferTokenizer.nextToken();

            // continuation lines start with whitespace
            while (lastBuffer.startsWith(" ", strings[8]) ||
                   lastBuffer.startsWith("\t", strings[8])) {
               headerBuffer.append(lastBuffer
                                   .getBuffer(1));
               if (bufferTokenizer.hasMoreElements()) {
                  lastBuffer = bufferTokenizer.nextToken();
                  continue;
               }
               else {
                  atEndOfTokens = true;
                  break;
               }
            }
            // Accumulated text that is only whitespace adds no header.
            if (headerBuffer.toString().trim().length() > 0) {
               ParameterizedHeader newHeader = new ParameterizedHeader();
               newHeader.parseBuffer(headerBuffer);
               addHeader(newHeader);
            }
            headerBuffer = new ByteBuffer();

            // When the token just read is the last one and was not a continuation line, the outer
            // loop would end without handling it, so it is parsed here as its own header.
            if (!bufferTokenizer.hasMoreElements() && atEndOfTokens == false) {
               headerBuffer.append(lastBuffer);
               ParameterizedHeader newHeader = new ParameterizedHeader();
               newHeader.parseBuffer(headerBuffer);
               addHeader(newHeader);
            }
         }
      }
   }

   /**
    * Returns target with every occurrence of replaceChar removed; removing the double quote from
    * the quoted boundary "abc" leaves abc.
    */
   protected static String removeChar(String target, char replaceChar) {
      StringBuffer buffer = new StringBuffer(target.length());
      for (int i = 0, cnt = target.length(); i < cnt; i++) {
         char c = target.charAt(i);
         if (c != replaceChar) {
            buffer.append(c);
         }
      }
      return buffer.toString();
   }

   /**
    * Updates the cached field, then replaces or adds the strings[3] header with a header object
    * built from value, so the previous header object and its parameters are discarded.
    */
   public void setContentType(String value) throws HeaderException {
      synchronized (this) {
         contentType = value;
      }
      setHeader(new ParameterizedHeader(strings[3], value));
   }

   public String getContentType() {
      return this.contentType;
   }

   /**
    * Returns the unquoted value of the strings[11] header, or null when it is absent; toBytes uses
    * it to pick a codec, and getDecodedData looks up the same header.
    */
   public String getEncoding() {
      String enc = null;
      ParameterizedHeader hdr = findHeader(strings[11]);
      if (hdr != null) {
         enc = hdr.getQuotedValue();
      }
      return enc;
   }

   /**
    * Stores the text in the platform default charset and leaves the headers untouched;
    * setTextWithCharset also records the charset.
    */
   public void setText(String value) {
      synchronized (this) {
         setData(value.getBytes());
      }
   }

   /**
    * Encodes value in charset and fails with a HeaderException built from strings[4], the charset
    * name and strings[2] when the JVM does not know that charset.
    */
   public void setTextWithCharset(String value, String charset) throws
           HeaderException {
      synchronized (this) {
         dirty = true;
         UnsupportedEncodingException ueEx;
         try {
            data = value.getBytes(charset);
            encodedData = null;
         }
         catch (UnsupportedEncodingException uE) {
            ueEx = uE;
            throw new HeaderException(new StringBuffer().append(strings[4]).
                                      append(charset).append(strings[2])
                                      .toString(), ueEx);
         }

         // When no strings[3] header exists, one with the value strings[6] is created. The
         // strings[5] parameter, which getText reads as the charset, is added only when the
         // lowercased value starts with strings[1]. setHeader stores the header in either case.
         ParameterizedHeader hdr = findHeader(strings[3]);
         if (hdr == null) {
            hdr = new ParameterizedHeader(strings[3], strings[6]);
         }

         if (hdr.getQuotedValue().toLowerCase().startsWith(
                 strings[1])) {
            if (charset == null) {
               hdr.putParameter(new HeaderParameter(strings[5], strings[0]));
            }
            else
               hdr.putParameter(new HeaderParameter(strings[5], charset));
         }
         setHeader(hdr);
      }
   }

   /**
    * Clearing encodedData makes getDecodedData and getRawData return this new data instead of the
    * previously parsed body.
    */
   public void setData(byte[] value) {
      synchronized (this) {
         dirty = true;
         this.data = value;
         encodedData = null;
      }
   }

   /**
    * Reads the file into memory in 1024-byte chunks and passes the bytes to setData. The finally
    * block closes the stream whether reading succeeds or fails, and an IOException is rethrown
    * unchanged.
    */
   public void loadFrom(File sourceFile) throws IOException {
      synchronized (this) {
         FileInputStream fis = new FileInputStream(sourceFile);
         try {
            int bytesRead;
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream binaryBuff = new ByteArrayOutputStream();

            while ( (bytesRead = fis.read(buffer)) != -1) {
               binaryBuff.write(buffer, 0, bytesRead);
            }
            setData(binaryBuff.toByteArray());
         }
         catch (IOException ioEx) {
            throw ioEx;
         }
         finally {
            fis.close();
         }
      }
   }

   public String getHeader(String name) {
      String hdr = null;
      ParameterizedHeader h = findHeader(name);
      if (h != null) {
         hdr = h.getQuotedValue();
      }
      return hdr;
   }

   /**
    * Looks up the lowercased name in headerIndex, then falls back to comparing every key with
    * equalsIgnoreCase. With duplicate names it returns the header added or set last.
    */
   public ParameterizedHeader findHeader(String name) {
      ParameterizedHeader h = (ParameterizedHeader) headerIndex.get(name.
              toLowerCase());

      if (h == null) {
         Enumeration en = headerIndex.keys();
         while (en.hasMoreElements()) {
            String k = (String) en.nextElement();
            if (k.equalsIgnoreCase(name)) {
               h = (ParameterizedHeader) headerIndex.get(k);
               break;
            }
         }
      }
      return h;
   }

   /**
    * Decodes getDecodedData with the charset from the strings[5] parameter of the strings[3]
    * header, defaulting to strings[13]. An unknown charset falls back to the platform default, and
    * any other exception or null data yields an empty string, so the result is never null.
    */
   public String getText() throws HeaderException {
      String text = null;
      byte[] buf = null;
      try {
         String ctype = null;
         ParameterizedHeader hdr = findHeader(strings[3]);
         if (hdr != null) {
            HeaderParameter param = hdr.getParameter(strings[5]);
            if (param != null) {
               ctype = param.getQuotedValue();
            }
         }

         if (ctype == null) {
            ctype = strings[13]; // default
         }
         buf = getDecodedData();
         if (buf != null) {
            text = new String(buf, ctype);
         }
      }
      catch (UnsupportedEncodingException ueEx) {
         text = new String(buf);
      }
      catch (Exception e) {
      }

      if (text == null)
         text = "";

      return text;
   }

   /**
    * encodedData takes precedence when present: it is read as strings[8] text and decoded with the
    * codec for the strings[11] header, or returned as is when there is no codec. Otherwise data is
    * returned. Exceptions are printed and leave the result null.
    */
   public byte[] getDecodedData() throws HeaderException {
      byte[] data = null;
      try {
         if (encodedData != null) {
            Codec codec = null;
            ParameterizedHeader hdr = findHeader(strings[11]);
            if (hdr != null) {
               codec = CodecFactory.getCodec(hdr.getQuotedValue());
            }
            if (codec != null) {
               data = codec.decode(new String(encodedData, strings[8]).
                                   toCharArray());
            }
            else
               data = encodedData;
         }
         else {
            data = this.data;
         }
      }
      catch (UnsupportedEncodingException ueEx) {
         ueEx.printStackTrace();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      return data;
   }

   /**
    * Returns encodedData when present, otherwise data, without decoding either.
    */
   public byte[] getRawData() {
      byte[] data = null;
      if (this.encodedData != null)
         data = this.encodedData;
      else
         data = this.data;
      return data;
   }

   /**
    * Returns the trimmed strings[15] parameter of the strings[3] header, which is the boundary
    * toBytes writes around parts, or null when the header or the parameter is missing.
    */
   public String getContentId() throws HeaderException {
      String id = null;
      ParameterizedHeader hdr = findHeader(strings[3]);
      if (hdr != null) {
         HeaderParameter param = hdr.getParameter(strings[15]);
         if (param != null) {
            id = param.getQuotedValue().trim();
         }
      }
      return id;
   }

   /**
    * Returns a random number in [0, 1000) as its Double string, for example 527.331; addPart
    * appends it after the current time in milliseconds.
    */
   private String generateBoundary() {
      double d = Math.random() * 1000;
      String boundary = Double.toString(d);
      return boundary;
   }

   /**
    * Appends part and, when no boundary exists yet, builds strings[17] + current millis +
    * generateBoundary() and stores it as the strings[15] parameter. An existing strings[3] header
    * whose value starts with strings[18] is reused so that its other parameters survive; otherwise
    * a new header with the value strings[16] replaces it. contentType becomes strings[16] in both
    * cases.
    */
   public void addPart(MimeEntity part) throws HeaderException {
      synchronized (this) {
         dirty = true;
         ParameterizedHeader hdr = null;
         this.parts.addElement(part);
         if (getContentId() == null) {
            String boundary = new StringBuffer().append(new String(strings[17])).
                              append(
                    Long.toString(System.currentTimeMillis())).append("").append(
                    generateBoundary()).toString();
            hdr = findHeader(strings[3]);
            ParameterizedHeader ct = new ParameterizedHeader(strings[3], strings[16]);
            if (hdr != null &&
                hdr.getQuotedValue().startsWith(strings[18])) {
               ct = hdr;
            }
            ct.putParameter(new HeaderParameter(strings[15],
                                                boundary));
            hdr = ct;
            setHeader(hdr);

            contentType = new String(strings[16]);

         }
         // Runs on every call, including calls from parseBody, and drops matching headers from the
         // headers list.
         removeHeader(strings[11]);
      }
   }

   public Enumeration getParts() {
      return this.parts.elements();
   }

   /**
    * Later parts shift down by one; an index outside the vector throws
    * ArrayIndexOutOfBoundsException.
    */
   public void removePart(int partIndex) {
      synchronized (this) {
         dirty = true;
         this.parts.removeElementAt(partIndex);
      }
   }

   public void clearParts() {
      synchronized (this) {
         this.parts.clear();
      }
   }

   /**
    * Appends even when a header of that name already exists, so duplicates accumulate in headers
    * while headerIndex points at the newest. A name matching strings[14] also refreshes
    * contentType.
    */
   public void addHeader(ParameterizedHeader newHeader) {
      synchronized (this) {
         dirty = true;
         if (newHeader.name.toLowerCase().equals(strings[14])) {
            this.contentType = newHeader.value;
         }
         this.headers.addElement(newHeader);
         headerIndex.put(newHeader.getName().toLowerCase(), newHeader);
      }
   }

   /**
    * Replaces the first header with the same name, ignoring case, and keeps its position; with no
    * match it appends through addHeader. Only the addHeader path refreshes contentType.
    */
   public void setHeader(ParameterizedHeader hdr) {
      synchronized (this) {
         dirty = true;
         int hdrIdx = indexOfHeader(hdr.name);
         if (hdrIdx == -1) {
            this.addHeader(hdr);
         }
         else {
            headers.set(hdrIdx, hdr);
         }
         headerIndex.put(hdr.name.toLowerCase(), hdr);
      }
   }

   public void setHeaderValue(String headerName, String headerValue) throws
           HeaderException {
      synchronized (this) {
         setHeader(new ParameterizedHeader(headerName, headerValue));
      }
   }

   /**
    * Returns the position of the first header whose name equals headerName once both are
    * lowercased, or -1.
    */
   private int indexOfHeader(String headerName) {
      int header = -1;
      for (int i = 0; i < headers.size(); i++) {
         if ( ( (ParameterizedHeader) headers.elementAt(i)).name.toLowerCase().
             equals(headerName.toLowerCase())) {
            header = i;
            break;
         }
      }
      return header;
   }

   /**
    * Always appends, whereas setHeaderValue replaces an existing header.
    */
   public void addHeaderValue(String headerName, String headerValue) throws
           HeaderException {
      addHeader(new ParameterizedHeader(headerName, headerValue));
   }

   /**
    * Acts only when headerIndex contains the lowercased name. Matching headers are collected first
    * and removed afterwards, so the scan does not skip elements as the vector shifts.
    */
   public void removeHeader(String removeHeaderName) {
      if (headerIndex.containsKey(removeHeaderName.toLowerCase())) {
         dirty = true;
         Vector removeHeaders = new Vector();
         for (int i = 0; i < headers.size(); i++) {
            ParameterizedHeader header = (ParameterizedHeader) headers.elementAt(
                    i);
            if (header.getName().equalsIgnoreCase(removeHeaderName))
               removeHeaders.add(header);
         }

         for (int i = 0; i < removeHeaders.size(); i++) {
            headers.remove(removeHeaders.elementAt(i));
         }
      }
   }

   public Enumeration getHeaders() {
      return headers.elements();
   }

   /**
    * Copies every header whose name matches, ignoring case, into a new vector in order; the local
    * variable shadows the field.
    */
   public Enumeration getHeadersNamed(String name) {
      Vector headers = new Vector();

      // loop comparison
      for (int i = 0; i < this.headers.size(); i++) {
         ParameterizedHeader hdr = (ParameterizedHeader) this.headers.
                                   elementAt(i);
         if (hdr.getName().equalsIgnoreCase(name))
            headers.addElement(hdr);
      }
      return headers.elements();
   }

   /**
    * Throws ArrayIndexOutOfBoundsException for an index outside 0 to parts.size() - 1.
    */
   public MimeEntity getPart(int i) {
      return (MimeEntity) parts.elementAt(i);
   }

   /**
    * XORs the only character of a one-character string with 0x3b and leaves longer strings
    * unchanged; the result then goes through decodeString.
    */
   private static char[] decodeChars(String value) {
      char c[] = value.toCharArray();
      if (c.length == 1) {
         c[0] ^= 0x3b; // ;
      }
      return c;
   }

   /**
    * XORs each character in place with a constant picked by its index mod 5 (positions 0 and 2
    * share a constant) and returns the interned string.
    */
   private static String decodeString(char[] value) {
      char[] result = value;
      for (int i = 0, cnt = result.length; i < cnt; i++) {
         int c = result[i];
         switch (i % 5) { // decodes the string
//-----------------------------------------------------------
            case 0:
               c ^= 0x64; // d
               break;

            case 1:
               c ^= 0x24; // $
               break;

            case 2:
               c ^= 0x64; // d
               break;

            case 3:
               c ^= 0x27; // '
               break;

            default:
               c ^= 0x3b; // ;
               break;
//-----------------------------------------------------------
         }
         result[i] = (char) c;
      }
      String str = new String(result);
      return str.intern();
   }

   static {
      // Built once when the class loads, before any constructor or method reads the table.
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
              decodeString(decodeChars("")), // 12
              decodeString(decodeChars("")), // 13
              decodeString(decodeChars("")), // 14
              decodeString(decodeChars("")), // 15
              decodeString(decodeChars("")), // 16
              decodeString(decodeChars("")), // 17
              decodeString(decodeChars("")), // 18
              decodeString(decodeChars(""))}); // 19
   }

   static public int counter = 0;
}
