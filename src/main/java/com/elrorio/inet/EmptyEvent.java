package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class EmptyEvent
  extends Command
{
  static Class classCache;
  private static final String strings = xorDecode(toXorChars(""));
  
  
  public EmptyEvent(SessionContext context)
  {
    super(context);
  }
  
  public String getName()
  {
    return strings;
  }
  
  public String getParametersString()
  {
    return "";
  }
  
  protected void accept(EventHandler handler)
  {
    ((StatusHandler3)handler).visit(this);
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
      chars[0] ^= 0x57;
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
      case 0: key = 101; break;
      case 1: key = 47; break;
      case 2: key = 45; break;
      case 3: key = 11; break;
      default: key = 87; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
