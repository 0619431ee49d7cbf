/*
 * Builds a fresh SessionHandler2 and binds twenty-one new handler instances on it. All of them use
 * one class key, resolved by name through Class.forName and cached in handlerClass. The method is
 * static synchronized, so concurrent callers run one at a time and the cache is filled under that
 * lock. Every call still returns a new registry holding new handler objects, bound in the listed
 * order.
 */
package com.elrorio.inet;

/**
 * Builds the handler registry.
 */
public class HandlerRegistry2 {

  /**
   * handlerClass stays null until the first createRegistry call loads it, and later calls reuse
   * it. className is computed once, at class initialisation.
   */
  static Class handlerClass; private static final String className = decodeString(decodeChars(""));

  public static synchronized SessionHandler2 createRegistry() {
    SessionHandler2 registry = new SessionHandler2(1);
    // Only this first bind can find the cache empty. Each following bind reuses the cached class,
    // so every handler is registered under the same key.
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new DeliveryTaskHandler());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new ChannelHandler2());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new SessionHandler5());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new LocalFileTransferHandler());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new FileRetrieveHandler());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new ChannelDataHandler());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new FileTransferHandler());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new MakeDirectoryHandler());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new SessionBindHandler());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new UploadHandler());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new FileRequestHandler());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new RequestHandler3());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new DirectoryListingHandler());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new FileInfoHandler());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new FileHandler2());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new FileDeleteHandler());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new RemoteFileTransferHandler());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new ProtocolHandler());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new ChannelMessageHandler());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new CommandDispatcher());
    registry.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, new KeepAliveHandler());
    // The caller owns the returned registry; this class keeps no reference to it.
    return registry;
  }
  static Class loadClass(String s) {
      // Class.forName failure is rethrown as NoClassDefFoundError, keeping the
      // ClassNotFoundException as its cause, so createRegistry declares no checked exception.
      try { return Class.forName(s); }
      catch (ClassNotFoundException cnfe) { throw (NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(cnfe); }
  }
  private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      // Only input of exactly one character gets this extra XOR. Other lengths pass through
      // unchanged to decodeString.
      if(chars.length == 1)
          chars[0] ^= '\u007A';
      return chars;
  }

  private static String decodeString(char[] obfdString) {
      char[] c = obfdString;
      int i = 0;
      // Every char is XORed in place with a key chosen by its index mod 5. For example, index 3
      // uses key 83 and index 8 uses key 83 again.
      for(int j = c.length; j > i; i++) {
          int key;
          switch (i % 5) {
              case 0: key = 4; break;
              case 1: key = 6; break;
              case 2: key = 92; break;
              case 3: key = 83; break;
              default: key = 122; break;
          }
          c[i] ^= key;
      }

      // intern returns the canonical instance, so equal results share one object.
      return new String(c).intern();
  }


}
