/*
 * Decides when a dated log file has expired. The file name is parsed as a date, and the file is
 * accepted for rotation once the current time is more than one day past that date.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class DailyLogFile extends DatedLogFile {
  /**
   * Decoded once at class load by the two helpers below, and used as the SimpleDateFormat pattern
   * for reading file names.
   */
  private static final String datePattern = decodeToString(decodeToChars(""));

  public DailyLogFile(String directory) {
    super(directory);
  }

  public boolean accepts(File file) {
    try {
      Calendar rollover = GregorianCalendar.getInstance();
      // parse(String) reads from the start of the name and does not reject trailing text. A name
      // that does not parse throws into the catch, so it is never accepted.
      rollover.setTime(new SimpleDateFormat(datePattern).parse(file.getName()));
      rollover.add(Calendar.DAY_OF_YEAR, 1);
      // Example: a name that parses to midnight of one day is accepted only after midnight of the
      // following day.
      return GregorianCalendar.getInstance().after(rollover);
    }
    catch (Exception e) {
      return false;
    }
  }

  private static char[] decodeToChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) chars[0] ^= 'a';
    return chars;
  }

  private static String decodeToString(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      int v = 97;
      switch (i%5) {
        case 0 : v = 111;
          break;
        case 1 : v = 12;
          break;
        case 2 : v = 65;
          break;
        case 3 : v = 103;
          break;
        case 4 : v = 97;
      }
      // Each char is XORed with one of five keys, chosen by its position modulo five. The result
      // is interned.
      chars[i] ^= (char)v;
    }
    return new String(chars).intern();
  }
}
