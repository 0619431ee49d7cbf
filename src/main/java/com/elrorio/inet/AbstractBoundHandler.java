/*
 * Registers this handler with its connection when constructed, under a class key resolved by name,
 * and removes that registration when a BindEvent arrives for the same connection. The key class is
 * loaded through Class.forName on first use and cached in the static boundClass field. The
 * constructor and unbind share that field, so bind and unbind use the same key.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Binds itself to a connection on construction and invokes <code>unbind()</code>
 * when it receives a <code>BindEvent</code> for that connection.
 */
public abstract class AbstractBoundHandler implements MessageEventHandler {

  protected final SessionContext connection;
  /**
   * boundClass starts null and is filled on first use. className is built once, at class
   * initialisation, by passing the literal through decodeChars and then decodeString.
   */
  static Class boundClass; private static final String className = decodeString(decodeChars(""));

  protected AbstractBoundHandler(SessionContext connection) {
    Assert.notNull(connection);
    this.connection = connection;
    // The null check means Class.forName runs only while the cache is empty. After that the cached
    // class is reused.
    this.connection.bind(boundClass == null ? (boundClass = loadClass(className)) : boundClass, this);
  }

  public void handle(BindEvent evt) {
    // Connections are compared by reference, so an event for any other connection object is
    // ignored.
    if (evt.getConnection() != connection) return;
    unbind();
  }

  public void unbind() {
    connection.unbind(boundClass == null ? (boundClass = loadClass(className)) : boundClass, this);
  }
  static Class loadClass(String s) {
      // A missing class becomes an unchecked NoClassDefFoundError with the ClassNotFoundException
      // as its cause, so callers need not handle a checked exception.
      try { return Class.forName(s); }
      catch (ClassNotFoundException cnfe) { throw (NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(cnfe); }
  }
  private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      // Only input of exactly one character gets this extra XOR. Longer or shorter input is
      // returned unchanged.
      if(chars.length == 1)
          chars[0] ^= '\u0049';
      return chars;
  }

  private static String decodeString(char[] obfdString) {
      char[] c = obfdString;
      int i = 0;
      // Each char is XORed in place with a key chosen by its index mod 5, so the pattern repeats
      // every five characters. For example, index 7 gives 7 % 5 = 2 and uses key 11.
      for(int j = c.length; j > i; i++) {
          int key;
          switch (i % 5) {
              case 0: key = 103; break;
              case 1: key = 27; break;
              case 2: key = 11; break;
              case 3: key = 112; break;
              default: key = 73; break;
          }
          c[i] ^= key;
      }

      // Interning returns the canonical instance for this text.
      return new String(c).intern();
  }


}
