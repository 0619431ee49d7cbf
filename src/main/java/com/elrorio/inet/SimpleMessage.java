package com.elrorio.inet;

import com.elrorio.inet.session.Packet;

import java.io.IOException;
import java.io.InputStream;

public class SimpleMessage
  extends AttributesMessage
{
  public static Packet readFrom(InputStream in)
    throws IOException
  {
    long mId = LongCodec.readUnsignedInt(in);
    Packet simpleCommand = new SimpleMessage((SessionSettings)SessionSettings.readFrom2(in));
    simpleCommand.setValue(mId);
    return simpleCommand;
  }
  
  public SimpleMessage(SessionSettings settings)
  {
    super(settings);
  }
}
