package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LanguagePrompt
  extends Message
{
  public static final int MESSAGE_TYPE = 60;
  private final String prompt;
  private final String languageTag;
  private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
  
  
  public static LanguagePrompt readFrom(InputStream in)
    throws IOException
  {
    Assert.notNull(in);
    String prompt = new String(ByteBlock.readRawBytes(in), strings[0]);
    String languageTag = new String(ByteBlock.readRawBytes(in), strings[1]);
    return new LanguagePrompt(prompt, languageTag);
  }
  
  public LanguagePrompt(String promt, String languageTag)
  {
    super(60);
    Assert.notNull(promt);
    Assert.notNull(languageTag);
    this.prompt = promt;
    this.languageTag = languageTag;
  }
  
  public String getPromt()
  {
    return this.prompt;
  }
  
  public String getLanguageTag()
  {
    return this.languageTag;
  }
  
  public void writeTo(OutputStream out)
    throws IOException
  {
    super.writeTo(out);
    ByteBlock.writeRawBytes(this.prompt.getBytes(strings[0]), out);
    ByteBlock.writeRawBytes(this.languageTag.getBytes(strings[1]), out);
  }
  
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(strings[4]);
    sb.append(strings[3]).append(this.prompt);
    sb.append(strings[2]).append(this.languageTag);
    sb.append("");
    return sb.toString();
  }
  
  
  private static char[] toXorChars(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 0x41;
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
      case 0: key = 108; break;
      case 1: key = 93; break;
      case 2: key = 107; break;
      case 3: key = 122; break;
      default: key = 65; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
