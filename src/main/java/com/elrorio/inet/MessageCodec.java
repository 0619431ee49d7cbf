/*
 * Converts an ExecRequest to and from a stream as the command name followed by the command text,
 * both handled by TokenIo with one separator from the private string table. read returns null when
 * the first token does not match the name, ignoring case. Otherwise it builds the request from the
 * second token. getType loads the request class once and caches it in ExecRequest.cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link CommandCodec} implementation used to read and write {@link ExecRequest} instances.
 */
public final class MessageCodec implements CommandCodec {

   public String getName() {
      return strings[3];
   }

   public Class getType() {
      return ExecRequest.cachedClass == null ? (ExecRequest.cachedClass = ExecRequest.loadClass(strings[2])) : ExecRequest.cachedClass;
   }

   public String getKeyword() {
      return strings[1];
   }

   public boolean isMultiline() {
      return true;
   }

   public void write(Command command, OutputStream output) throws IOException {
      ExecRequest converted = (ExecRequest) command;
      // The name is written with the last flag false and the command with it true; read uses the
      // matching false and true flags with the same strings[0] separator.
      TokenIo.writeToken(getName(), strings[0], false, false, output);
      TokenIo.writeToken(converted.getCommand(), strings[0], false, true, output);
   }

   public Command read(SessionContext context, InputStream input) throws IOException {
      String token = TokenIo.readToken(input, false, strings[0]);
      if (!token.equalsIgnoreCase(getName())) {
         return null;
      }
      // No default is substituted, so a missing command reaches the ExecRequest constructor as
      // null.
      token = TokenIo.readToken(input, true, strings[0]);
      return new ExecRequest(context, token);
   }
   private static final String[] strings = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
   };

   /**
    * Only a one-character input gets this extra XOR with 0x19 before xorDecode.
    */
   private static char[] toXorChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1) {
         char next = (char) (chars[0] ^ 0x19);
         chars[0] = next;
      }
      return chars;
   }

   // Removes the repeating five-value XOR mask from the string table entries.
   private static String xorDecode(char[] chars) {
      // For example, index 8 (8 % 5 = 3) is XORed with 39; indexes 2 and 4 both use 25.
      for (int i = 0, len = chars.length; i < len; i++) {
         int mask;
         switch (i % 5) {
            case 0:
               mask = 72;
               break;

            case 1:
               mask = 55;
               break;

            case 2:
               mask = 25;
               break;

            case 3:
               mask = 39;
               break;

            default:
               mask = 25;
               break;
         }
         chars[i] ^= mask;
      }
      return new String(chars).intern();
   }

}
