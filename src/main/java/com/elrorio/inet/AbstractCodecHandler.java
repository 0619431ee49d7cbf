/*
 * Gives session event handlers shared helpers to register body codecs with a session context and
 * to read the account and workspace objects kept in that context's options. Each codec is stored
 * under its numeric type id and under every payload class it reports, so a lookup by either kind
 * of key reaches the same codec. The two option keys for the account and workspace are built once,
 * when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFolder;

public abstract class AbstractCodecHandler implements SessionEventHandler {

   /**
    * Registers each of the given codecs with the context.
    *
    * @param context context to register the codecs with
    * @param codecs  codecs to register
    */
   protected void registerAll(SessionContext context, BodyCodec[] codecs) {
      for (int i = 0; i < codecs.length; i++)
         register(context, codecs[i]);
   }

   /**
    * The type id is boxed into an Integer so it can serve as an option key next to the payload
    * Class keys.
    */
   protected void register(SessionContext context, BodyCodec codec) {
      context.setOption(new Integer(codec.getTypeId()), codec);
      Class[] payloadClasses = codec.getPayloadClasses();
      for (int i = 0; i < payloadClasses.length; i++)
         context.setOption(payloadClasses[i], codec);
   }

   protected VirtualFolder getWorkspace(SessionContext context) {
      return (VirtualFolder) context.getOption(names[1]);
   }

   protected Account getAccount(SessionContext context) {
      return (Account) context.getOption(names[0]);
   }

   // Utilities
   private static final String[] names = {decodeString(xorChars("")),
           decodeString(xorChars(""))};

   private static char[] xorChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 'v';
      return chars;
   }

   /**
    * Each char is XORed in place with one of five key chars, picked by its index mod 5. For
    * example, index 7 gives 7 % 5 = 2 and uses the third key char. The result is interned.
    */
   private static String decodeString(char[] chars) {
      for (int i = 0, n = chars.length; i < n; i++)
         chars[i] ^= (i % 5 == 0 ? 'o' :
                 i % 5 == 1 ? 0x001c :
                         i % 5 == 2 ? 'C' :
                                 i % 5 == 3 ? '&' :
                                         0x0076);
      return (new String(chars)).intern();
   }
}
