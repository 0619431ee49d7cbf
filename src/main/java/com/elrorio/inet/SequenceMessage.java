package com.elrorio.inet;

import com.elrorio.inet.connection.DataReader;
import com.elrorio.inet.connection.DataWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SequenceMessage
  extends Message
{
  public static final int MESSAGE_TYPE = 3;
  private final long messageNo;
  private static final String strings = xorDecode(toXorChars(""));
  
  
  public static SequenceMessage readFrom(InputStream in)
    throws IOException
  {
    Assert.notNull(in);
    long procMessageNo = LongCodec.readUnsignedInt(in);
    return new SequenceMessage(procMessageNo);
  }
  
  public static Message readFrom(DataReader in)
    throws IOException
  {
    Assert.notNull(in);
    long procMessageNo = in.readUnsignedInt();
    return new SequenceMessage(procMessageNo);
  }
  
  public SequenceMessage(long messageNo)
  {
    super(3);
    this.messageNo = messageNo;
  }
  
  public long getMessageNo()
  {
    return this.messageNo;
  }
  
  public void writeTo(OutputStream out)
    throws IOException
  {
    super.writeTo(out);
    LongCodec.writeUnsignedInt(this.messageNo, out);
  }
  
  public void writeTo(DataWriter out)
    throws IOException
  {
    super.writeTo(out);
    out.writeUnsignedInt(this.messageNo);
  }
  
  public String toString()
  {
    return new StringBuffer().append(strings).append(this.messageNo).toString();
  }
  
  
  private static char[] toXorChars(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 0x44;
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
      case 0: key = 59; break;
      case 1: key = 34; break;
      case 2: key = 66; break;
      case 3: key = 97; break;
      default: key = 68; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
