/*
 * Creates a directory in the session's workspace when asked. On a context event, it binds itself
 * under a lazily resolved class and registers two body codecs. On a status event, it resolves the
 * named child of the workspace, checks write permission and creates the directory. It then replies
 * with status 0 and dispatches a DirectoryCreatedEvent. Failures become a reply with status 3 for
 * HandleException or 4 for anything else, keyed by the request timestamp.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.DirectoryCreatedEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.WritePermissionRequest;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

public class MakeDirectoryHandler extends AbstractCodecHandler implements StatusListener2 {

  private static final BodyCodec[] handlers = {new RequestSerializer(), new LongIntMessageCodec()};
  
  static Class contextClass;
  
  private static final String strings = decodeString(stringToChars(""));
  
  public void handle(ContextEvent2 clientevent) {
    SessionContext context = clientevent.getClient();
    // Resolves the class once and caches it in the static field.
    context.bind(contextClass == null ? (contextClass = loadClass(strings)) : contextClass, this);
    registerAll(context, handlers);
  }
  
  public void onStatus(EncodedParameter directorynameevent) {
    SessionContext context = directorynameevent.getSession();
    try {
      // The decoded text names a child of the current workspace, not an absolute location.
      VirtualFile directory = getWorkspace(context).getChild(directorynameevent.decodeText());
      // The permission check runs before creation, so a denial throws into the catch without
      // creating anything.
      checkPermission(context, directory);
      directory.createDirectory();
      // The request timestamp serves as the request id that pairs this reply with its request.
      sendReply(context, directorynameevent.getTimestamp());
      DirectoryCreatedEvent event = new DirectoryCreatedEvent(context, getAccount(context), directory, true);
      event.dispatch();
    } catch (Throwable th) {
      sendFailure(context, directorynameevent.getTimestamp(), th);
    } finally {
      // Marks the event handled on every path, including failure.
      directorynameevent.setHandled();
    } 
  }
  
  /**
   * WritePermissionRequest.execute signals a denial by throwing PermissionException; protected so
   * subclasses can change the check.
   */
  protected void checkPermission(SessionContext context, VirtualFile platformfile) throws PermissionException {
    new WritePermissionRequest(context, getAccount(context), platformfile).execute();
  }
  
  protected void sendReply(SessionContext context, long requestid) {
    new IndexedLongCommand(context, requestid, 0).send();
  }
  
  protected void sendFailure(SessionContext context, long requestid, Throwable th) {
    // HandleException and its subclasses map to status 3; every other throwable maps to 4.
    if (th instanceof HandleException) {
      new IndexedLongCommand(context, requestid, 3).send();
    } else {
      new IndexedLongCommand(context, requestid, 4).send();
    } 
  }
  
  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
    } 
  }
  
  private static char[] stringToChars(String s) {
    char ac[] = s.toCharArray();
    if( ac.length == 1 )
      ac[0] ^= 11;
    return ac;
  }
  
  /**
   * XORs each character with one of five keys chosen by index modulo 5 and interns the result.
   */
  private static String decodeString(char ac[]) {
    int i = ac.length;
    for(int j = 0;i > j; j++) {
      char c = ac[j];
      short c1;
      switch(j % 5) {
      case 0:
        c1 = 65;
        break;
      case 1:
        c1 = 125;
        break;
      case 2:
        c1 = 29;
        break;
      case 3:
        c1 = 25;
        break;
      default:
        c1 = 11;
        break;
      }
      ac[j] = (char)(c ^ c1);
    }

    return (new String(ac)).intern();
    }
}
