package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;

import java.io.IOException;

/**
 * A serializer implementation that never writes its request. After the
 * type check it throws an {@link IOException} carrying the name of the
 * {@link NamedToken} that was passed in.
 */
public final class ErrorResponseHandler extends AbstractSerializer {

   static Class classRef;

   public Class getType() {
      return classRef == null ? (classRef = loadClass(strings)) : classRef;
   }

   public void write(Command command, TransferSession session) throws IOException {
      checkType(command);
      throw new IOException(((NamedToken) command).getName());
   }

   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }
   private static final String strings = xorDecode(toXorChars(""));

   private static char[] toXorChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1) {
         char next = (char) (chars[0] ^ 0x1e);
         chars[0] = next;
      }
      return chars;
   }

   // Removes the repeating five-value XOR mask from the string.
   private static String xorDecode(char[] chars) {
      for (int i = 0, len = chars.length; i < len; i++) {
         int mask;
         switch (i % 5) {
            case 0:
               mask = 13;
               break;

            case 1:
               mask = 59;
               break;

            case 2:
               mask = 82;
               break;

            case 3:
               mask = 3;
               break;

            default:
               mask = 30;
               break;
         }
         chars[i] ^= mask;
      }
      return new String(chars).intern();
   }

}
