package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlaggedMessage
  extends PathMessage2
{
  private final FlaggedOptions flags;
  private static final String strings = xorDecode(toXorChars(""));
  
  public static Packet readFrom(InputStream in)
    throws IOException
  {
    long mId = LongCodec.readUnsignedInt(in);
    Packet simpleCommand = new FlaggedMessage(ByteBlock.readText(in), (FlaggedOptions)FlaggedOptions.read2(in));
    simpleCommand.setValue(mId);
    return simpleCommand;
  }
  
  public FlaggedMessage(String name, FlaggedOptions flags)
  {
    super(name);
    Assert.notNull(flags);
    this.flags = flags;
  }
  
  public FlaggedOptions getFlags()
  {
    return this.flags;
  }
  
  public void writeTo(OutputStream out)
    throws IOException
  {
    super.writeTo(out);
    this.flags.write(out);
  }
  
  public String toString()
  {
    return new StringBuffer().append(super.toString()).append(strings).append(this.flags).toString();
  }
  
  
  private static char[] toXorChars(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 0x1E;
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
      case 0: key = 57; break;
      case 1: key = 120; break;
      case 2: key = 7; break;
      case 3: key = 122; break;
      default: key = 30; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
