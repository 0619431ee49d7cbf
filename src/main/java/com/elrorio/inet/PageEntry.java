package com.elrorio.inet;

import com.elrorio.inet.file.FileNode;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PageEntry
  extends ProtocolInfo
{
  private static final String[] strings;

  static 
  {
    String[] values = new String[3];
    values[0] = (xorDecode(toXorChars("")));
    values[1] = (xorDecode(toXorChars("")));
    values[2] = (xorDecode(toXorChars("")));
    strings = values;
  }
  
  public static ProtocolInfo readFrom3(InputStream inputStream)
    throws IOException
  {
    Assert.notNull(inputStream);
    String pageName = ByteBlock.readString(inputStream, strings[2]);
    SessionSettings settings = (SessionSettings)SessionSettings.readFrom2(inputStream);
    return new PageEntry(pageName, settings);
  }
  
  public static ProtocolInfo readFrom(FileNode fileNode)
  {
    return new PageEntry(fileNode.getName4(), (SessionSettings)SessionSettings.fromProperties(fileNode));
  }
  
  public PageEntry(String pageName, SessionSettings settings)
  {
    super(pageName, pageName, settings);
  }
  
  public void writeTo(OutputStream outputStream)
    throws IOException
  {
    Assert.notNull(outputStream);
    ByteBlock.writeString(this.name, strings[2], outputStream);
    this.attributes.writeTo(outputStream);
  }
  
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(strings[0]).append(this.name);
    buffer.append(strings[1]).append(this.attributes);
    return buffer.toString();
  }
  
  
  private static char[] toXorChars(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 0x52;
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
      case 0: key = 52; break;
      case 1: key = 44; break;
      case 2: key = 125; break;
      case 3: key = 105; break;
      default: key = 82; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
