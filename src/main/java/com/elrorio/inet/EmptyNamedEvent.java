package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class EmptyNamedEvent extends Command {
   static Class loadedClass;
   private static final String NAME = decode(toChars(""));

   public EmptyNamedEvent(SessionContext session) {
      super(session);
   }

   public String getName() {
      return NAME;
   }

   public String getParametersString() {
      return "";
   }

   protected void accept(EventHandler handler) {
      ((SignalHandler)handler).handle(this);
   }

   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      }
   }

   private static char[] toChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 70);
      }

      return chars;
   }

   // Reverses the XOR masking applied to the string constants.
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int index = 0; length > index; ++index) {
         char current = chars[index];
         char mask;
         switch(index % 5) {
         case 0:
            mask = '\u000b';
            break;
         case 1:
            mask = '3';
            break;
         case 2:
            mask = '\u0004';
            break;
         case 3:
            mask = 'D';
            break;
         default:
            mask = 'F';
         }

         chars[index] = (char)(current ^ mask);
      }

      return (new String(chars)).intern();
   }
}
