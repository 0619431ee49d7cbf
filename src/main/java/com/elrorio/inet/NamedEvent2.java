/*
 * Command that holds one string argument, which is validated on construction. Its parameter text
 * is a fixed prefix followed by that argument, and accept routes it to
 * ResponseEventHandler2.handle7.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedEvent2 extends Command {
   private final String argument;
   static Class loadedClass;
   /**
    * Index 1 holds the command name, and index 0 the prefix placed before the argument.
    */
   private static final String[] STRINGS = new String[]{decode(toChars("")), decode(toChars(""))};

   public NamedEvent2(SessionContext session, String argument) {
      super(session);
      // Checks the argument with Assert.isValidString before storing it, so getArgument and
      // getParametersString only see a value that passed this check.
      Assert.isValidString(argument);
      this.argument = argument;
   }

   public String getArgument() {
      return this.argument;
   }

   public String getName() {
      return STRINGS[1];
   }

   public String getParametersString() {
      return STRINGS[0] + this.argument;
   }

   /**
    * The handler must be a ResponseEventHandler2; any other type fails the cast with
    * ClassCastException.
    */
   protected void accept(EventHandler handler) {
      ((ResponseEventHandler2)handler).handle7(this);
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
         chars[0] = (char)(chars[0] ^ 104);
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
            mask = '2';
            break;
         case 1:
            mask = '(';
            break;
         case 2:
            mask = 'o';
            break;
         case 3:
            mask = 'm';
            break;
         default:
            mask = 'h';
         }

         chars[index] = (char)(current ^ mask);
      }

      return (new String(chars)).intern();
   }
}
