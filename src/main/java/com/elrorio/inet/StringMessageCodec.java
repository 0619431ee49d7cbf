package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec implements CommandCodec {
   
   public String getName() {
      return strings[1];
   }
   
   public Class getType() {
      return SubsystemRequest.classRef == null ?
             SubsystemRequest.classRef = SubsystemRequest.loadClass(strings[3]) :
             SubsystemRequest.classRef;
   }
   
   public String getKeyword() {
      return strings[0];
   }
   
   public boolean isMultiline() {
      return true;
   }
   
   public void write(Command command, OutputStream out) throws IOException {
      SubsystemRequest request = (SubsystemRequest) command;
      TokenIo.writeToken(getName(), strings[2], false, false, out);
      TokenIo.writeToken(request.getCommand(), strings[2], false, true, out);
   }
   
   public Command read(SessionContext context, InputStream in) throws IOException {
      String token = TokenIo.readToken(in, false, strings[2]);
      if (!token.equalsIgnoreCase(getName())) {
         return null;
      }
      token = TokenIo.readToken(in, true, strings[2]);
      return new SubsystemRequest(context, token);
   }
   
   // Class initialization
   private static final String[] strings = new String[] {
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare(""))
   };
   
   private static char[] prepare(String input) {
      char[] chars = input.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x49;
      }
      
      return chars;
   }
   
   private static String decode(char[] chars) {
      char[] xor = chars;
      for (int i = 0, l = xor.length; i < l; i++) {
         xor[i] ^= i % 5 == 0 ? 't' :
                   i % 5 == 1 ? '\"' :
                   i % 5 == 2 ? 'J' :
                   i % 5 == 3 ? '+' :
                   'I';
      }
      return new String(xor).intern();
   }
}
