/*
 * Binds itself to each client session under a class loaded by name and registers two body codecs
 * on it. Results go back as an EncryptedPayload2 carrying the caller's code and a status value.
 * sendStatus sends two empty texts. sendError chooses one message for a HandleException and
 * another for any other cause, and both share the same second text. The binding class is loaded on
 * the first handle call and cached in cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Handler that binds itself to each client session and reports the
 * outcome with status code 0 on success, 3 for a {@link HandleException}
 * and 4 for any other failure.
 */
public class ErrorReportingHandler extends FileDeleteHandler {

   /**
    * Static, so every session handled by any instance gets these same two codec objects
    * registered.
    */
   private static final BodyCodec[] handlers3 = new BodyCodec[] {
      new LongBytesMessageCodec2(),
      new Codec22()
   };
   static Class cachedClass;

   public void handle(ContextEvent2 event) {
      SessionContext context = event.getClient();
      // The class is loaded only when cachedClass is null; binding happens before the codecs are
      // registered on the same context.
      context.bind(cachedClass == null ? (cachedClass = loadClass(strings[3])) : cachedClass, this);

      this.registerAll(context, handlers3);
   }

   protected void sendStatus(SessionContext context, long code) {
      EncryptedPayload2 status = new EncryptedPayload2(context, code, 0, "", "");
      status.send();
   }

   protected void sendError(SessionContext context, long code, Throwable cause) {
      EncryptedPayload2 error;
      // instanceof is false for null, so a null cause takes the status 4 branch.
      if (cause instanceof HandleException) {
         error = new EncryptedPayload2(context, code, 3, strings[2], strings[1]);
      } else {
         error = new EncryptedPayload2(context, code, 4, strings[0], strings[1]);
      }
      error.send();
   }

   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         // A missing class becomes an unchecked NoClassDefFoundError with the original exception
         // as its cause; cachedClass then stays null, so the next handle call tries again.
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   private static final String[] strings = {
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars(""))
   };

   /**
    * Only a one-character input gets this extra XOR with 0x2a before decodeString.
    */
   private static char[] xorChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1) {
         char next = (char) (chars[0] ^ 0x2a);
         chars[0] = next;
      }
      return chars;
   }

   // Removes the repeating five-value XOR mask from the string table entries.
   private static String decodeString(char[] chars) {
      // For example, index 6 (6 % 5 = 1) is XORed with 123 and index 3 with 75.
      for (int i = 0, len = chars.length; i < len; i++) {
         int mask;
         switch (i % 5) {
            case 0:
               mask = 118;
               break;

            case 1:
               mask = 123;
               break;

            case 2:
               mask = 59;
               break;

            case 3:
               mask = 75;
               break;

            default:
               mask = 42;
               break;
         }
         chars[i] ^= mask;
      }
      return new String(chars).intern();
   }

}
