package com.elrorio.inet.ssl;

import com.elrorio.inet.PermissionDeniedException;
import com.elrorio.inet.PermissionDeniedException2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.Connector2;
import com.elrorio.inet.StringCommand2EventHandler;
import com.elrorio.inet.StringCommand2;
import com.elrorio.inet.StringCommandCodec3;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;

public class AuthTlsHandler
  extends SslSessionHandler
  implements StringCommand2EventHandler
{
  protected static final String tlsFeatureName = xorToString(toXorChars(""));
  protected static final String tlsAuthCommand = xorToString(toXorChars(""));
  protected static final String sslFeatureName = xorToString(toXorChars(""));
  
  protected static final CommandCodec sslExtension = new StringCommandCodec3();
  // handler class, loaded by name on first bind
  static Class sslClass2;
  
  public AuthTlsHandler(SslSettings settings)
  {
    super(settings);
  }
  


  public void handleAuth(Connector2 event)
  {
    SessionContext context = event.getSession();
    try
    {
      checkPermission(context);
      
      context.getConnection().setTimeout(timeout);
      
      sendWelcome(context);
    }
    catch (PermissionDeniedException2 e) {
      sendMessage(context, 421, getLocalizedString((EventContext) context, messages2[5]));
      context.close();
    }
    catch (PermissionDeniedException e) {
      sendMessage(context, 421, getLocalizedString((EventContext) context, messages2[3]));
      context.close();
    }
    catch (Throwable e) {
      logger.log(Level.INFO, messages2[4], e);
      sendLocalizedMessage(context, 421);
      context.close();
    } finally { event.setHandled();
    }
  }
  
  public void onStringCommand2(StringCommand2 event)
  {
    SessionContext context = event.getSession();
    
    String cipherName = event.getArgument();
    
    Connection connection = context.getConnection();
    if ((connection instanceof SocketConnection) && 
      ((messages2[1].equalsIgnoreCase(cipherName)) || 
      (messages2[0].equalsIgnoreCase(cipherName))))
    {


      clearAccount(context);
      
      sendLocalizedMessage(context, 234);
      try {
        context.setConnection(
        
          startSsl(context, connection, 
          
          false, 
          implicitClientAuth, false));
      }
      catch (Throwable e) {
        sendLocalizedMessage(context, 421);
        context.close();
      } finally {
        event.setHandled();
      }
    } else {
      sendLocalizedMessage(context, 534);
      event.setHandled();
    }
  }
  
  protected void registerCommands(SessionContext context) {
    super.registerCommands(context);
    addListeners(context, 
      new CommandCodec[] { sslExtension });
  }
  
  protected void bindServices(SessionContext context) {
    super.bindServices(context);
    context.bind(sslClass2 == null ? (sslClass2 = resolveClass(messages2[2])) : sslClass2, this);
  }
  


  static Class resolveClass(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
  
  private static final String[] messages2;
  
  private static char[] toXorChars(String s) { char[] cArr = s.toCharArray();
    if (cArr.length == 1) {
      cArr[0] = ((char)(cArr[0] ^ 0x52));
    }
    return cArr;
  }
  
  // decodes a string by XOR with a repeating five-character key
  private static String xorToString(char[] cArr) {
    for (int i = 0; i < cArr.length; i++) {
      cArr[i] ^= 
        (char)("\u0007[*ZR".charAt(i % 5));
    }
    return new String(cArr).intern();
  }
  


  static
  {
    String[] strings = new String[6];
    strings[0] = xorToString(toXorChars(""));
    strings[1] = xorToString(toXorChars(""));
    strings[2] = xorToString(toXorChars(""));
    strings[3] = xorToString(toXorChars(""));
    strings[4] = xorToString(toXorChars(""));
    strings[5] = xorToString(toXorChars(""));
    messages2 = strings;
  }
}
