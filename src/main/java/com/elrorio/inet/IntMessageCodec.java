/*
 * Encodes and decodes IndexedCommand payloads under type id 1. Writing sends only the command's
 * int index, widened to a long, through LongCodec. Reading turns that long back into an int and
 * builds a new IndexedCommand bound to the session context. The payload class it reports is loaded
 * by name on first request and then cached.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntMessageCodec implements BodyCodec {
   public int getTypeId() {
      return 0x01;
   }

   public Class[] getPayloadClasses() {
      return new Class[]{cachedClass != null ? cachedClass : (cachedClass = loadClass(className))};
   }

   public void writeBody(TimedMessage data, OutputStream os) throws IOException {
      // The cast throws ClassCastException for any other TimedMessage, so only IndexedCommand data
      // may be passed here.
      int cmdIndex = ((IndexedCommand) data).getIndex();
      LongCodec.writeLong((long) cmdIndex, os);
   }

   public TimedMessage readBody(SessionContext context, InputStream is) throws IOException {
      // The narrowing cast keeps only the low 32 bits, so a value written by writeBody comes back
      // exactly.
      int to = (int) LongCodec.readLong(is);
      return new IndexedCommand(context, to);
   }

   // Utilities

   static Class cachedClass;
   private static final String className = decodeString(xorChars(""));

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
         chars[0] ^= 0x7f;
      return chars;
   }

   private static String decodeString(char[] chars) {
      for (int i = 0, n = chars.length; i < n; i++)
         chars[i] ^= (i % 5 == 0 ? 'i' :
                 i % 5 == 1 ? 0x000e :
                         i % 5 == 2 ? '\"' :
                                 i % 5 == 3 ? 'D' :
                                         0x007f);
      return (new String(chars)).intern();
   }

}
