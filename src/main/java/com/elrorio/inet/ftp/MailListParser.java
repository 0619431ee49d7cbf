/*
 * Turns each line of a mail-folder listing into an FtpFile. parse reads the listing line by line
 * and hands each line to parseLine, which runs it through the shared MessageInfoParser. parseLine
 * then copies the name, size, directory status, a flag string and formatted date parts onto a new
 * entry. buildFlags and isFolder build that flag string from the entry's MessageFlags and
 * MessageType. The parser and the three SimpleDateFormat fields are static, so every instance and
 * every thread uses the same formatter objects.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public final class MailListParser implements ListingParser {

  private static final MessageInfoParser parser = new MessageInfoParser();
  private static final String MARKER = fromXorChars(toXorChars(""));
  private static final String firstFlag = fromXorChars(toXorChars(""));
  private static final String secondFlag = fromXorChars(toXorChars(""));
  private static final String neitherFlag = fromXorChars(toXorChars(""));
  private static final String bothFlag = fromXorChars(toXorChars(""));

  private static final DateFormat dateFormat = new SimpleDateFormat(
      fromXorChars(toXorChars("")));
  private static final DateFormat timeFormat = new SimpleDateFormat(
      fromXorChars(toXorChars("")));
  private static final DateFormat dateTimeFormat = new SimpleDateFormat(
      fromXorChars(toXorChars("")));

  /**
   * The entry keeps the trimmed line as its raw text. Each field is set only when MessageInfo
   * returns a non-null value, so a missing size, type, flags or date leaves the entry's defaults
   * in place.
   */
  public FtpFile parseLine(String line) {
    line = line.trim();
    MessageInfo info = parser.parse(line);
    FtpFile entry = new FtpFile(info.getName(), line, this);
    Long size = info.getSize();
    if(size != null)
      entry.setSize(size.toString());
    MessageType type = info.getType();
    // A type whose name contains MARKER anywhere marks the entry as a directory. A null type
    // leaves it a plain entry.
    if(type != null && type.getName().indexOf(MARKER) != -1)
      entry.setDirectory(true);
    MessageFlags flags = info.getFlags();
    if(flags != null)
      entry.setPermissions(buildFlags(info));
    Date date = info.getDate();
    // The same Date fills both fields: dateFormat text goes to month and timeFormat text to day.
    // parseEntryDate joins the two again with a space.
    if(date != null) {
      entry.setMonth(dateFormat.format(date));
      entry.setDay(timeFormat.format(date));
    }
    return entry;
  }

  /**
   * Reads until readLine returns null, and every line becomes an entry, blank ones included. An
   * empty listing gives an empty Enumeration. An IOException from the reader propagates and the
   * entries read so far are lost.
   */
  public Enumeration parse(BufferedReader listing) throws IOException {
    Vector entries = new Vector();
    String line;
    while((line = listing.readLine()) != null)
      entries.add(parseLine(line));
    return entries.elements();
  }

  /**
   * Starts with 'd' for folders or 'c' otherwise, then appends one of four suffixes chosen by two
   * booleans. For a folder, shares needs seen and deleted, and permissions needs seen, expunged,
   * flagged, junk and draft. For example, seen and deleted true with draft false gives shares
   * only, so firstFlag is appended. Only called when flags are present.
   */
  private String buildFlags(MessageInfo info) {
    MessageFlags flags = info.getFlags();
    boolean shares;
    boolean permissions;
    StringBuffer flagsBuf = new StringBuffer();
    if(isFolder(info)) {
      flagsBuf.append('d');
      shares = flags.isSeen() && flags.isDeleted();
      permissions =
        flags.isSeen() && flags.isExpunged() && flags.isFlagged()
                && flags.isJunk() && flags.isDraft();
    } else {
      flagsBuf.append('c');
      shares = flags.isMarked();
      permissions =
        flags.isListed() && flags.isAnswered() && flags.isDraft()
                && flags.isRecent();
    }
    // The combined case is tested first, so bothFlag wins over either single suffix.
    if(shares && permissions)
      flagsBuf.append(bothFlag);
    else if(shares)
      flagsBuf.append(firstFlag);
    else if(permissions)
      flagsBuf.append(secondFlag);
    else
      flagsBuf.append(neitherFlag);
    return flagsBuf.toString();
  }

  /**
   * Compares by identity against three MessageType constants. Any other type, including null,
   * counts as a non-folder.
   */
  private boolean isFolder(MessageInfo info) {
    MessageType type = info.getType();
    return MessageType.BLANK_PAIR == type
            || MessageType.NULL_PAIR == type
            || MessageType.ZERO_PAIR == type;
  }

  /**
   * Text that does not match dateTimeFormat yields null instead of an exception.
   */
  public Date parseDate(String date) {
    try {
      return dateTimeFormat.parse(date);
    } catch(ParseException e) {
      return null;
    }
  }

  /**
   * Rebuilds "month day" from the entry and parses it with dateTimeFormat. A mismatch returns
   * null, so the declared ParseException never leaves this method.
   */
  public Date parseEntryDate(FtpFile entry) throws ParseException {
    try {
      return dateTimeFormat.parse(new StringBuffer()
          .append(entry.getMonth()).append(" ").append(entry.getDay()).toString());
    } catch(ParseException e) {
      return null;
    }
  }
  // Decodes an encoded string constant.
  private static char[] toXorChars(String s) {
  char[] chars = s.toCharArray();
  if (chars.length == 1) { chars[0] ^= 'I'; }
  return chars;
}
private static String fromXorChars(char[] chars) {
  for (int x = 0, charLen = chars.length; x < charLen; x++) {
      chars[x] ^= new int[] { 7, '8', '&', 127, 'I' }[x % 5];
  }
  return (new String(chars)).intern();
}
}
