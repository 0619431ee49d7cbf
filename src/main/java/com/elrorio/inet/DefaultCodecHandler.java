/*
 * On a context event, binds this handler in the session context under a class loaded by name, then
 * registers its three default body codecs through the inherited registerAll. It also builds status
 * replies as EncryptedPayload2 objects and sends each at once for the given request id. An ok
 * reply carries code 1 and two empty strings. An error reply carries code 4 and two fixed strings.
 */
package com.elrorio.inet;

/**
 * Registers the default codecs and sends the success and error responses.
 */
public class DefaultCodecHandler extends RequestHandler3 {

   public void handle(ContextEvent2 event) {
      SessionContext context = event.getClient();
      // The class is loaded on first use and cached in cachedClass61, so later events skip the
      // Class.forName lookup.
      context.bind(cachedClass61 != null ? cachedClass61 : (cachedClass61 = loadClass(names[2])), this);
      registerAll(context, codecs);
   }

   protected void sendOkResponse(SessionContext ctx, long rid) {
      new EncryptedPayload2(ctx, rid, 1, "", "").send();
   }

   protected void sendErrorResponse(SessionContext ctx, long rid) {
      new EncryptedPayload2(ctx, rid, 4, names[0], names[1]).send();
   }

   // Utilities
   private static final String[] names = {decodeString(xorChars("")),
           decodeString(xorChars("")),
           decodeString(xorChars(""))};

   static private final BodyCodec[] codecs = {new CompoundCodec(),
           new LongBytesMessageCodec(),
           new Codec22()
   };

   private static char[] xorChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 'x';
      return chars;
   }

   private static String decodeString(char[] chars) {
      for (int i = 0, n = chars.length; i < n; i++)
         chars[i] ^= (i % 5 == 0 ? '|' :
                 i % 5 == 1 ? 'k' :
                         i % 5 == 2 ? 0x0015 :
                                 i % 5 == 3 ? 0x0004 :
                                         'x');
      return (new String(chars)).intern();
   }

   static Class cachedClass61;

   /**
    * A missing class is rethrown as a NoClassDefFoundError whose cause is the original exception,
    * so callers need no checked-exception handling.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException cnf) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnf);
      }
   }
}
