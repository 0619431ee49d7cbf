/*
 * Serializes the command with type id 0, which has no body. Writing emits only the single type
 * byte after checkType. Reading consumes nothing from the stream and returns one shared
 * NullService instance. The payload class is resolved by name once and then cached.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final public class NullMessageSerializer extends AbstractMessageCodec {

   public byte getTypeId() {
      return 0x00;
   }

   public Class getPayloadClass() {
      return cachedClass != null ? cachedClass : (cachedClass = loadClass(className));
   }

   public Command read(InputStream is) {
      // Every read returns the same object, so callers must not expect a fresh instance.
      return sharedInstance;
   }

   public void write(Command command, OutputStream os) throws IOException {
      checkType(command);
      // OutputStream.write(int) writes only the low eight bits, which here is the value 0.
      os.write(getTypeId());
   }

   // Utilities
   static Class cachedClass;
   private static final String className = decodeString(xorChars(""));

   private static final NullService sharedInstance = new NullService();

   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException cnf) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnf);
      }
   }

   private static char[] xorChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 'e';
      return chars;
   }

   private static String decodeString(char[] chars) {
      for (int i = 0, n = chars.length; i < n; i++)
         chars[i] ^= (i % 5 == 0 ? '(' :
                 i % 5 == 1 ? 't' :
                         i % 5 == 2 ? 'P' :
                                 i % 5 == 3 ? '`' :
                                         'e');
      return (new String(chars)).intern();
   }

}
