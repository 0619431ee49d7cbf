package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract interface MessageType
{
  public abstract String getName();
  
  public abstract Class[] getHandledClasses();
  
  public abstract void writeMessage(AbstractTimedCommand message, OutputStream out)
    throws IOException;
  
  public abstract AbstractTimedCommand readMessage(SessionContext context, byte[] typeBytes, byte[] data, InputStream in)
    throws IOException;
}
