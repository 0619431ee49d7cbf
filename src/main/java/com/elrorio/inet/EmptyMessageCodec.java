package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec implements CommandCodec {
   
   public String getName() {
      return strings[1];
   }
   
   public Class getType() {
      return ShellRequest.classRef == null ?
             ShellRequest.classRef = ShellRequest.loadClass(strings[3]) :
             ShellRequest.classRef;
   }
   
   public String getKeyword() {
      return strings[0];
   }
   
   public boolean isMultiline() {
      return false;
   }
   
   public void write(Command command, OutputStream out) throws IOException {
      Assert.areEqual(command.getClass(), getType(), strings[4]);
      TokenIo.writeToken(getName(), strings[2], false, false, out);
   }
   
   public Command read(SessionContext context, InputStream in) throws IOException {
      String token = TokenIo.readToken(in, false, strings[2]);
      if (token.equalsIgnoreCase(getName())) {
         return new ShellRequest(context);
      }
      return null;
   }
   
   // Class initialization
   private static final String[] strings = new String[] {
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare(""))
   };
   
   private static char[] prepare(String input) {
      char[] chars = input.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x7a;
      }
      
      return chars;
   }
   
   private static String decode(char[] chars) {
      char[] xor = chars;
      for (int i = 0, l = xor.length; i < l; i++) {
         xor[i] ^= i % 5 == 0 ? '/' :
                   i % 5 == 1 ? '\u0007' :
                   i % 5 == 2 ? '.' :
                   i % 5 == 3 ? 'A' :
                   'z';
      }
      return new String(xor).intern();
   }
}
