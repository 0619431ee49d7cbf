package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
  * ListingParser implementation for parsing Unix ls listings.
  *
  */
public class UnixListingParser2 implements ListingParser {

   private final static String linkPrefix = decode(toChars(""));
   private final static String blankMarker = decode(toChars(""));
   private static final String[] dateFormats = new String[] {decode(toChars("")),
                                                             decode(toChars("")),
                                                             decode(toChars("")),
                                                             decode(toChars(""))
                                                            };

   /**
     * Constructs a Unix directory listing parser instance.
     *
     */
   public UnixListingParser2() {}

   /**
     * Parses a Unix directory listing into its corresponding
     * FtpFile fields.
     *
     * @param r Directory listing reader.
     * @return <code>Enumeration</code> containing a list of FtpFile
     * objects.
     */
   public Enumeration parse(BufferedReader r) throws IOException {
      String line = null;
      Vector files = new Vector();

      while ((line = r.readLine()) != null) {
         FtpFile f = parseLine(line);

         if (f != null) {
            files.add(f);
         }
      }

      return files.elements();
   }

   /**
     * Parses each line of a Unix directory listing.
     *
     * @param line Individual line contained in directory listing.
     * @return Unix listing parsed as an FtpFile object, or null if the
     * line is not a file entry.
     */
   private FtpFile parseLine(String line) {
      StringTokenizer st = new StringTokenizer(line);

      if (st.countTokens() < 6) {
         return null;
      } else {
         String tmpName;
         FtpFile file = new FtpFile("", line, this);

         file.setGroup(st.nextToken());
         file.setSize(st.nextToken());
         file.setMonth(st.nextToken());
         file.setDay(st.nextToken());

         tmpName = st.nextToken();

         // the fifth column must be one of the known markers
         if (isValidName(tmpName)) {
            return null;
         } else {
            file.setDirectory(isNotLink(tmpName));
         }

         // now join the rest of the elements.
         file.setName(joinRemaining(st));

         return file;
      }
   }

   private String joinRemaining(StringTokenizer st) {
      String finalName = "";

      while (st.hasMoreElements()) {
         finalName = finalName + " " + st.nextToken();
      }

      return finalName.trim();
   }

   private boolean isNotLink(String current) {
      boolean b = false;

      if (!current.startsWith(linkPrefix)) {
         b = true;
      }

      return b;
   }

   private boolean isValidName(String current) {
      boolean b = true;

      if (current.equals(blankMarker) || current.equals(linkPrefix)) {
         b = false;
      }

      return b;
   }

   /**
     * Parses a date token as a Date object.
     *
     */
   public Date parseDate(String date) throws ParseException {
      SimpleDateFormat df = null;

      try {
         df = new SimpleDateFormat(dateFormats[0]);

         return df.parse(date);
      } catch (ParseException pe) {
         df = new SimpleDateFormat(dateFormats[1]);

         return df.parse(date);
      }
   }

   /**
     * Parses the month and day of the given entry as a Date object.
     *
     */
   public Date parseEntryDate(FtpFile f) throws ParseException {
      SimpleDateFormat df = null;

      try {
         df = new SimpleDateFormat(dateFormats[3]);

         return df.parse(f.getMonth() + " " + f.getDay());
      } catch (ParseException pe) {
         df = new SimpleDateFormat(dateFormats[2]);

         return df.parse(f.getMonth() + " " + f.getDay());
      }
   }


   private static char[] toChars(String mask) {
      char[] chars = mask.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x12;
      }
      return chars;
   }

   private static String decode(char[] encoded) {
      for (int i = 0,  ii = encoded.length; i < ii; i++) {
         int rand;
         switch (i % 5) {
            case 0 :
               rand = 0x3b;
               break;
            case 1 :
               rand = 0x5;
               break;
            case 2 :
               rand = 0x21;
               break;
            case 3 :
               rand = 0x5c;
               break;
            default :
               rand = 0x12;
         }
         encoded[i] = (char) (encoded[i] ^ rand);
      }
      return new String(encoded).intern();
   }

}
