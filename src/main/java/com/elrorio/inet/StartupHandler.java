/*
 * A SessionBindHandler that, on a ContextEvent2, binds itself to the event's client session and
 * then registers the two codecs in codecs3 there. The bind key is a class loaded by name and
 * cached in handlerClass. sendBind answers a client id by building an EncryptedPayload2 from two
 * fixed texts and sending it immediately.
 */
package com.elrorio.inet;

/**
 * Binds itself to each new connection and registers its codecs there.
 */
public class StartupHandler extends SessionBindHandler {

  /**
   * The array is created once and passed to every registerAll call.
   */
  private static final BodyCodec[] codecs3 = {new ArrayPayloadCodec(), new Codec22()};
  /**
   * Index 0 names the class used as the bind key. Indexes 1 and 2 are the texts given to
   * EncryptedPayload2.
   */
  static Class handlerClass; private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

  public void handle(ContextEvent2 e) {
    SessionContext owner = e.getClient();
    // The handler is bound to the session before its codecs are registered there.
    owner.bind(handlerClass == null ? (handlerClass = loadHandlerClass(strings[0])) : handlerClass, this);
    registerAll(owner, codecs3);
  }

  protected void sendBind(SessionContext owner, long clientId) {
    // The value 8 is passed unchanged. The payload is sent at once and no reference to it is kept.
    new EncryptedPayload2(owner, clientId, 8, strings[1], strings[2]).send();
  }
  static Class loadHandlerClass(String s) {
      // A missing class becomes NoClassDefFoundError with its cause attached.
      try { return Class.forName(s); }
      catch (ClassNotFoundException cnfe) { throw (NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(cnfe); }
  }
  private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      // Only one-character input gets this extra XOR.
      if(chars.length == 1)
          chars[0] ^= '\u0078';
      return chars;
  }

  private static String decodeString(char[] obfdString) {
      char[] c = obfdString;
      int i = 0;
      // The key is picked by index mod 5. For example, index 1 uses key 58.
      for(int j = c.length; j > i; i++) {
          int key;
          switch (i % 5) {
              case 0: key = 1; break;
              case 1: key = 58; break;
              case 2: key = 54; break;
              case 3: key = 21; break;
              default: key = 120; break;
          }
          c[i] ^= key;
      }

      return new String(c).intern();
  }


}
