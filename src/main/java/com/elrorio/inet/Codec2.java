package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public abstract class Codec2
{
  public static final int MODE_ENCODE = 1;
  public static final int MODE_DECODE = 2;
  private final String name;
  private int mode;
  public static int debugLevel;
  private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
  
  
  protected Codec2(String name)
  {
    Assert.notNull(name);
    this.name = name;
  }
  
  public abstract byte[] transform(byte[] data)
    throws ServiceException;
  
  public abstract byte[] transform(byte[] data, int offset, int length);
  
  public void setMode(int mode)
  {
    int level = debugLevel;
    Assert.isTrue((mode == 1) || (mode == 2), new StringBuffer().append(strings[1]).append(mode).toString());
    this.mode = mode;
    if (level != 0) {
      Event.handledCount += 1;
    }
  }
  
  public boolean isActive()
  {
    return this.mode != 0;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public int getMode()
  {
    return this.mode;
  }
  
  protected void checkActive()
  {
    if (!isActive()) {
      throw new IllegalStateException(strings[0]);
    }
  }
  
  
  private static char[] toXorChars(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 0x1;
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
      case 0: key = 30; break;
      case 1: key = 43; break;
      case 2: key = 46; break;
      case 3: key = 39; break;
      default: key = 1; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
