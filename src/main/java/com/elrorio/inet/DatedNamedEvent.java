package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DatedNamedEvent
  extends Command
{
  public static final String SECONDS_FORMAT = xorDecode(toXorChars(""));
  public static final String MILLIS_FORMAT = xorDecode(toXorChars(""));
  private final String text;
  private final Date date;
  static Class classCache;
  private static final String[] strings;
  
  static {
      String[] s = new String[3];
      s[0] = xorDecode(toXorChars(""));
      s[1] = xorDecode(toXorChars(""));
      s[2] = xorDecode(toXorChars(""));
      strings = s;
  }
  
  public DatedNamedEvent(SessionContext context, String text, Date date)
  {
    super(context);
    Assert.isValidString(text);
    this.text = text;
    this.date = date;
  }
  
  public String getText()
  {
    return this.text;
  }
  
  public Date getDate()
  {
    return this.date;
  }
  
  public String formatDate()
  {
    if (this.date == null) {
      return null;
    }
    boolean accurateToSeconds = this.date.getTime() % 1000L == 0L;
    SimpleDateFormat sdf = accurateToSeconds ? new SimpleDateFormat(SECONDS_FORMAT) : new SimpleDateFormat(MILLIS_FORMAT);
    return sdf.format(this.date);
  }
  
  public String getName()
  {
    return strings[2];
  }
  
  public String getParametersString()
  {
    return new StringBuffer().append(strings[1]).append(this.text).append(strings[0]).append(this.date).toString();
  }
  
  protected void accept(EventHandler handler)
  {
    ((ConnectionHandler)handler).handleConnection(this);
  }
  
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
  
  
  private static char[] toXorChars(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 0x64;
    }
    return chars;
  }

  // Decodes a string constant with a rotating XOR key
  private static String xorDecode(char[] chars)
  {
    int length = chars.length;
    for (int i = 0; i < length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0: key = 39; break;
      case 1: key = 107; break;
      case 2: key = 113; break;
      case 3: key = 53; break;
      default: key = 100; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
