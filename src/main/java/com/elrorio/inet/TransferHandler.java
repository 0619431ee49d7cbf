/*
 * On a ContextEvent2, binds itself to the client session under a class loaded by name and cached
 * in handlerClass, then registers its codecs on that session. Each UserAuthRequest frame is
 * answered by sending an EncryptedPayload2 to the frame's connection, with the frame timestamp as
 * the client id. The frame is marked handled only after that send.
 */
package com.elrorio.inet;

/**
 * Binds itself to each new connection, registers its codecs there and
 * answers incoming frames.
 */
public class TransferHandler extends AbstractCodecHandler implements FrameListener {

  /**
   * The array is created once and passed to every registerAll call.
   */
  private static final BodyCodec[] codecs = {new SessionMessageCodec(), new Codec22()};
  /**
   * Indexes 0 and 1 are the texts given to EncryptedPayload2. Index 2 names the class used as the
   * bind key.
   */
  static Class handlerClass; private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

  public void handle(ContextEvent2 evt) {
    SessionContext owner = evt.getClient();
    owner.bind(handlerClass == null ? (handlerClass = loadClass(strings[2])) : handlerClass, this);
    registerAll(owner, codecs);
  }

  public void onFrame(UserAuthRequest frame) {
    // The timestamp is passed in the clientId position of sendMessage.
    sendMessage(frame.getConnection(), frame.getTimestamp());
    // If sending throws, this line is not reached and the frame stays unhandled.
    frame.setHandled();
  }

  protected void sendMessage(SessionContext owner, long clientId) {
    // The value 8 is passed unchanged. The payload is sent immediately and not kept.
    new EncryptedPayload2(owner, clientId, 8, strings[0], strings[1]).send();
  }
  static Class loadClass(String s) {
      // A missing class becomes NoClassDefFoundError with the original cause.
      try { return Class.forName(s); }
      catch (ClassNotFoundException cnfe) { throw (NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(cnfe); }
  }
  private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      // Only one-character input gets this extra XOR.
      if(chars.length == 1)
          chars[0] ^= '\u001A';
      return chars;
  }

  private static String decodeString(char[] obfdString) {
      char[] c = obfdString;
      int i = 0;
      // The key is picked by index mod 5. For example, index 2 uses key 89.
      for(int j = c.length; j > i; i++) {
          int key;
          switch (i % 5) {
              case 0: key = 111; break;
              case 1: key = 18; break;
              case 2: key = 89; break;
              case 3: key = 71; break;
              default: key = 26; break;
          }
          c[i] ^= key;
      }

      return new String(c).intern();
  }


}
