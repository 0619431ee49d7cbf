/*
 * On a context event, binds itself in the session under a lazily resolved class and registers two
 * body codecs. Replies to requests with an EncryptedPayload2 keyed by request id: status 0 with
 * empty texts on success, status 4 with two stored texts on failure. The class name and texts come
 * from a static table built once when the class loads.
 */
package com.elrorio.inet;

public class DataReplyHandler extends CommandDispatcher {

  private static final BodyCodec[] codecs = {new LongBodyCodec(), new Codec22()};
  
  static Class contextClass;
  
  private static final String[] strings = {
      decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
  };
  
  public void handle(ContextEvent2 con) {
    SessionContext ctx = con.getClient();
    // Resolves the class only on first use and caches it in the static field for later sessions.
    ctx.bind(contextClass == null ? (contextClass = resolveClass(strings[2])) : contextClass, this);
    registerAll(ctx, codecs);
  }
  
  protected void completeSuccess(SessionContext ctx, long requestId) {
    new EncryptedPayload2(ctx, requestId, 0, "", "").send();
  }
  
  protected void completeFailure(SessionContext ctx, long requestId) {
    new EncryptedPayload2(ctx, requestId, 4, strings[0], strings[1]).send();
  }
  
  static Class resolveClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
      // A missing class surfaces as NoClassDefFoundError, with the ClassNotFoundException kept as
      // its cause.
      throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
    } 
  }
  
  /**
   * Only a one-character input gets an extra XOR with 45 before the positional pass.
   */
  private static char[] stringToChars(String s) {
    char ac[] = s.toCharArray();
    if( ac.length == 1)
      ac[0] ^= 45;
    return ac;
  }
  
  /**
   * XORs each character in place with one of five keys picked by index modulo 5, then interns the
   * result so equal strings share one instance.
   */
  private static String decodeString(char ac[]) {
    int i = ac.length;
    for(int j = 0;i > j; j++) {
      char c = ac[j];
      short c1;
      switch(j % 5) {
      case 0:
        c1 = 88;
        break;
      case 1:
        c1 = 31;
        break;
      case 2:
        c1 = 124;
        break;
      case 3:
        c1 = 71;
        break;
      default:
        c1 = 45;
        break;
      }
      ac[j] = (char)(c ^ c1);
    }

    return (new String(ac)).intern();
    }
}
