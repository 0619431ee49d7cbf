/*
 * Turns a directory listing into FtpFile entries and turns their month and day text back into
 * dates. parse reads lines until the reader is exhausted and keeps only the lines parseLine
 * accepts. parseLine splits a line on whitespace, fills fields in column order and rejoins the
 * trailing columns into the name. The date methods apply fixed patterns from dateFormats and
 * replace the year with the current one. Entry dates fall back to a second pattern when the first
 * fails.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
  * ListingParser implementation for parsing Windows NT directory listings.
  *
  */
public class NtListingParser implements ListingParser {

   /**
    * Index 0 is used by parseDate, 1 and 2 are the first and fallback patterns for entry dates,
    * and 3 is stored as the day by one branch of parseLine.
    */
   private static final String[] dateFormats = new String[] {decode(toChars("")),
                                                             decode(toChars("")),
                                                             decode(toChars("")),
                                                             decode(toChars(""))
                                                            };

   /**
    * Constructs a Windows NT directory listing parser instance.
    *
    */
   public NtListingParser() {}

   /**
    * Parses a Windows NT directory listing as an <code>Enumeration</code>
    * of FtpFile objects.
    *
    * @param r Directory listing reader.
    * @return FtpFile objects found in parsed directory listing.
    */
   public Enumeration parse(BufferedReader r) throws IOException {
      String line = null;
      String currentPath = "";
      Vector files = new Vector();

      while ((line = r.readLine()) != null) {
         FtpFile f = parseLine(line);
         if (f != null) {
            files.add(f);
         }
      }

      // An empty listing yields an empty enumeration. An IOException from the reader propagates,
      // and the entries gathered so far are discarded.
      return files.elements();
   }

   public Date parseDateWithZone(FtpFile file, TimeZone tz, Locale l) throws ParseException {
      Date date = null;
      SimpleDateFormat df = null;

      try {
         if (l != null) {
            df = new SimpleDateFormat(dateFormats[1], l);
         } else {
            df = new SimpleDateFormat(dateFormats[1], Locale.US);
         }
         if (tz != null) {
            df.setTimeZone(tz);
         }
         date = df.parse(file.getMonth() + " " + file.getDay());
         // Whatever year the pattern yields is replaced with the current year. This calendar uses
         // the default time zone, not tz.
         Calendar c = new GregorianCalendar();
         // use the current year
         int currentYear = c.get(Calendar.YEAR);
         c.setTime(date);
         c.set(Calendar.YEAR, currentYear);
         date = c.getTime();

      } catch (ParseException pe) {
         // The fallback uses the same locale choice but sets no time zone and keeps the parsed
         // year. A failure here propagates as ParseException.
         if (l != null) {
            df = new SimpleDateFormat(dateFormats[2], l);
         } else {
            df = new SimpleDateFormat(dateFormats[2], Locale.US);
         }
         date = df.parse(file.getMonth() + " " + file.getDay());
      }

      return date;
   }


   public Date parseEntryDate(FtpFile file) throws ParseException {
      // With null zone and locale, entry dates are parsed with the US locale and the formatter's
      // default time zone.
      return parseDateWithZone(file, null, null);
   }

   private FtpFile parseLine(String line) {
      StringTokenizer st = new StringTokenizer(line);
      FtpFile file;

      // Lines with fewer than eight whitespace-separated tokens return null, and parse skips them.
      if (st.countTokens() < 8) {
         return null;
      } else {
         file = new FtpFile("", line, this);

         file.setPermissions(st.nextToken());
         // The second column is read and discarded.
         st.nextToken();
         file.setOwner(st.nextToken());
         file.setGroup(st.nextToken());
         file.setSize(st.nextToken());
         // Month holds two columns joined by a space, so the date methods later parse three
         // space-separated parts: the two month tokens and the day.
         file.setMonth(st.nextToken() + " " + st.nextToken());

         String possDay = st.nextToken();
         if (possDay.indexOf("") == -1) {
            file.setDay(dateFormats[3]);
         } else {
            file.setDay(possDay);
         }
         // Remaining tokens are rejoined with single spaces, so runs of spaces or tabs inside a
         // name collapse to one space. A line of exactly eight tokens yields an empty name.
         StringBuffer filename = new StringBuffer();
         while (st.hasMoreTokens()) {
            filename.append(st.nextToken());
            if (st.hasMoreTokens()) {
               filename.append(" ");
            }
         }
         file.setName(filename.toString());
      }

      return file;
   }


   public Date parseDate(String date) throws ParseException {
       Date d = null;

      // A ParseException is swallowed, so an unparseable string returns null instead of throwing.
      // On success the year is replaced with the current year.
      try {
         SimpleDateFormat df = new SimpleDateFormat(dateFormats[0], Locale.US);
         d = df.parse(date);
         Calendar c = Calendar.getInstance();
         c.setTime(d);
         int currentYear = Calendar.getInstance().get(Calendar.YEAR);
         c.set(Calendar.YEAR, currentYear);
         d = c.getTime();
      } catch (ParseException pe) {
      }

      return d;
   }

   private static char[] toChars(String mask) {
      char[] chars = mask.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 0x64;
      return chars;
   }

   /**
    * Each character is XORed in place with a key chosen by index modulo 5, and the result is
    * interned.
    */
   private static String decode(char[] encoded) {
      for (int i = 0,  ii = encoded.length; i < ii; i++) {
         int rand;
         switch (i % 5) {
            case 0 :
               rand = 0x5a;
               break;
            case 1 :
               rand = 0x62;
               break;
            case 2 :
               rand = 0x1a;
               break;
            case 3 :
               rand = 0x7a;
               break;
            default :
               rand = 0x64;
         }
         encoded[i] = (char) (encoded[i] ^ rand);
      }
      return new String(encoded).intern();
   }
}
