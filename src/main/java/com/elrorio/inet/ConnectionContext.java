package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

public class ConnectionContext
  extends CommonEventContext
  implements SessionContext
{
  protected Connection connection;
  protected boolean closed;
  static Class contextClass;
  static Class handlerClass;
  private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
  
  
  public ConnectionContext(EventContext context, Connection connection, boolean autoBind)
  {
    super(context);
    setConnection(connection);
    if (autoBind) {
      bindHandlers();
    }
  }
  
  public synchronized Connection getConnection()
  {
    return this.connection;
  }
  
  public synchronized void setConnection(Connection connection)
  {
    Assert.notNull(connection);
    this.connection = connection;
  }
  
  public void visit(RegistrationEvent sessionEvent)
  {
    sessionEvent.addConnection(this);
  }
  
  public void onEvent(ServerShutdown event)
  {
    close();
  }
  
  public synchronized void close()
  {
    if (this.closed) {
      return;
    }
    this.closed = true;
    this.connection.close();
    new BindEvent(this).fire();
    new ContextClosedEvent(this).fire();
    unbindHandlers();
    this.options.clear();
    this.handlers.clear();
    
    System.gc();
  }
  
  public synchronized boolean isClosed()
  {
    return this.closed;
  }
  
  protected void bindHandlers()
  {
    if (this.enclosedContext == null) {
      return;
    }
    this.enclosedContext.bind(contextClass == null ? (contextClass = loadClass(strings[0])) : contextClass, this);
    
    this.enclosedContext.bind(handlerClass == null ? (handlerClass = loadClass(strings[1])) : handlerClass, this);
  }
  
  protected void unbindHandlers()
  {
    if (this.enclosedContext == null) {
      return;
    }
    this.enclosedContext.unbind(contextClass == null ? (contextClass = loadClass(strings[0])) : contextClass, this);
    
    this.enclosedContext.unbind(handlerClass == null ? (handlerClass = loadClass(strings[1])) : handlerClass, this);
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
      chars[0] ^= 0x78;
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
      case 0: key = 25; break;
      case 1: key = 89; break;
      case 2: key = 127; break;
      case 3: key = 37; break;
      default: key = 120; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
