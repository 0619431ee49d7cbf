/*
 * Converts a StringParameter command to and from a stream as two tokens, the command name and then
 * its value, both handled by TokenIo with the same separator from the private string table. read
 * compares the first token with getName, ignoring case, and returns null on a mismatch. Otherwise
 * it builds the parameter from the second token. getType loads the parameter class once and keeps
 * it in a static field of StringParameter.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link CommandCodec} implementation used to read and write
 * {@link StringParameter} instances. A missing value is read as an
 * empty string.
 */
public final class BinaryMessageCodec implements CommandCodec {

   public String getName() {
      return strings[3];
   }

   public Class getType() {
      // The first call loads the class named by the first table entry and stores it in
      // StringParameter.loadedClass; later calls return the stored class without a lookup.
      return StringParameter.loadedClass == null ? (StringParameter.loadedClass = StringParameter.loadClass(strings[0])) : StringParameter.loadedClass;
   }

   public String getKeyword() {
      return strings[2];
   }

   public boolean isMultiline() {
      return false;
   }

   public void write(Command command, OutputStream output) throws IOException {
      StringParameter converted = (StringParameter) command;
      // The name is written with the last flag false and the value with it true; read passes the
      // same strings[1] separator, so the two methods must change together.
      TokenIo.writeToken(getName(), strings[1], false, false, output);
      TokenIo.writeToken(converted.getValue(), strings[1], false, true, output);
   }

   public Command read(SessionContext context, InputStream input) throws IOException {
      String token = TokenIo.readToken(input, false, strings[1]);
      if (!token.equalsIgnoreCase(getName())) {
         return null;
      }
      // The true flag here matches the true flag used when writing the value; a null result means
      // nothing followed the name.
      token = TokenIo.readToken(input, true, strings[1]);
      if (token == null) {
         token = "";
      }
      return new StringParameter(context, token);
   }
   private static final String[] strings = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
   };

   /**
    * Only a one-character input gets this extra XOR with 0x6d; longer inputs pass through as the
    * fresh array from toCharArray.
    */
   private static char[] toXorChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1) {
         char next = (char) (chars[0] ^ 0x6d);
         chars[0] = next;
      }
      return chars;
   }

   // Removes the repeating five-value XOR mask from the string table entries.
   private static String xorDecode(char[] chars) {
      // The mask follows the index modulo 5, so index 7 (7 % 5 = 2) is XORed with 66 and index 9
      // (9 % 5 = 4) with 109.
      for (int i = 0, len = chars.length; i < len; i++) {
         int mask;
         switch (i % 5) {
            case 0:
               mask = 4;
               break;

            case 1:
               mask = 79;
               break;

            case 2:
               mask = 66;
               break;

            case 3:
               mask = 89;
               break;

            default:
               mask = 109;
               break;
         }
         chars[i] ^= mask;
      }
      // Interning makes each decoded entry the canonical instance, so equal strings compare
      // identical with ==.
      return new String(chars).intern();
   }

}
