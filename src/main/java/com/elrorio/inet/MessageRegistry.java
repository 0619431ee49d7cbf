package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MessageRegistry
  implements MessageCodec5
{
  private final Map codecs = new HashMap();
  private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
  
  
  public MessageRegistry(MessageCodec3[] types)
  {
    this();
    for (int i = 0; i < types.length; i++) {
      register(types[i]);
    }
  }
  
  public MessageRegistry() {}
  
  public void register(MessageCodec3 codec)
  {
    this.codecs.put(codec.getName(), codec);
    Class[] classes = codec.getClasses();
    for (int i = 0; i < classes.length; i++) {
      this.codecs.put(classes[i], codec);
    }
  }
  
  public void unregister(MessageCodec3 codec)
  {
    this.codecs.remove(codec.getName());
    Class[] classes = codec.getClasses();
    for (int i = 0; i < classes.length; i++) {
      this.codecs.remove(classes[i]);
    }
  }
  
  public int getType()
  {
    return 98;
  }
  
  public Class[] getMessageClasses()
  {
    Collection keys = this.codecs.keySet();
    List classes = new ArrayList();
    Iterator iterator = keys.iterator();
    Object key;
    while (iterator.hasNext())
    {
      key = iterator.next();
      if ((key instanceof Class)) {
        classes.add(key);
      }
    }
    return (Class[])classes.toArray(new Class[classes.size()]);
  }
  
  public void write(AbstractTimedCommand message, OutputStream out)
    throws IOException
  {
    BaseExtendedEvent request = (BaseExtendedEvent)message;
    LongCodec.write(request.getSequenceNumber(), out);
    ByteBlock.writeString(request.getDataText(), out);
    BooleanField2.writeBit(request.isFlagged(), out);
    MessageCodec3 codec = (MessageCodec3)this.codecs.get(request.getDataText());
    if (codec == null) {
      throw new IOException(strings[0]);
    }
    codec.writeBody(message, out);
  }
  
  public AbstractTimedCommand read(SessionContext context, InputStream in)
    throws IOException
  {
    long channelId = LongCodec.read(in);
    byte[] typeBytes = ByteBlock.readBytes(in);
    boolean wantReply = BooleanField2.readBit(in);
    MessageCodec3 codec = (MessageCodec3)this.codecs.get(StringTools.decode(typeBytes, strings[1]));
    if (codec != null) {
      return codec.readBody(context, channelId, wantReply, in);
    }
    // No registered codec: keep the remaining bytes as raw data
    byte[] data = new byte[in.available()];
    IOTools.read(data, in);
    return SignedDataEvent.create(context, channelId, typeBytes, wantReply, data);
  }
  
  
  private static char[] toXorChars(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 0x37;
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
      case 0: key = 18; break;
      case 1: key = 30; break;
      case 2: key = 92; break;
      case 3: key = 55; break;
      default: key = 55; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
