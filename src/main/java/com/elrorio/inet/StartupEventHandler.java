/*
 * On each ContextEvent2 it binds itself to the session's context under a class loaded by name and
 * cached in cachedClass, then registers the two shared codecs on that context. startSession sends
 * an EncryptedPayload2 with the caller's code, status value 8 and the first two texts from the
 * string table.
 */
package com.elrorio.inet;

/**
 * Handler that binds itself to each client session, processes it with its
 * codecs and answers with status code 8.
 */
public class StartupEventHandler extends SessionHandler5 {

   /**
    * Static, so every session handled by any instance gets these same two codec objects.
    */
   private static final BodyCodec[] handlers2 = new BodyCodec[] {
      new LongBytesMessageCodec(),
      new Codec22()
   };
   static Class cachedClass;

   public void handle(ContextEvent2 event) {
      SessionContext context = event.getClient();
      // Loaded from the third table entry on first use; if the lookup fails, NoClassDefFoundError
      // is thrown and the cache stays null for a later retry.
      Class c = cachedClass == null ? (cachedClass = loadClass(strings[2])) : cachedClass;
      context.bind(c, this);
      this.registerAll(context, handlers2);
   }

   protected void startSession(SessionContext context, long code) {
      EncryptedPayload2 request = new EncryptedPayload2(context, code, 8, strings[0], strings[1]);
      request.send();
   }

   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   /**
    * Decoded once during class initialization; entry 2 is passed to Class.forName, and entries 0
    * and 1 are the payload texts.
    */
   private static final String[] strings = {
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars(""))
   };

   /**
    * Only a one-character input gets this extra XOR with 0xf before decodeString.
    */
   private static char[] xorChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1) {
         char next = (char) (chars[0] ^ 0xf);
         chars[0] = next;
      }
      return chars;
   }

   // Removes the repeating five-value XOR mask from the string table entries.
   private static String decodeString(char[] chars) {
      // For example, index 6 (6 % 5 = 1) is XORed with 78 and index 3 with 24.
      for (int i = 0, len = chars.length; i < len; i++) {
         int mask;
         switch (i % 5) {
            case 0:
               mask = 4;
               break;

            case 1:
               mask = 78;
               break;

            case 2:
               mask = 32;
               break;

            case 3:
               mask = 24;
               break;

            default:
               mask = 15;
               break;
         }
         chars[i] ^= mask;
      }
      return new String(chars).intern();
   }

}
