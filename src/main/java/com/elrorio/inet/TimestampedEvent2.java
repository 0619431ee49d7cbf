/*
 * Timed command identified by a long id. Its two factories take the id from the session, through
 * lookupIdOf or lookupAltIdOf respectively. The parameter text is a fixed prefix plus the id, and
 * accept routes the command to a ResultEventHandler3.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class TimestampedEvent2 extends AbstractTimedCommand {
   /**
    * Index 0 holds the command name, and index 1 the prefix placed before the id.
    */
   private static final String[] STRINGS = new String[]{decode(toChars("")), decode(toChars(""))};

   public static TimestampedEvent2 createFromA(SessionContext session) {
      return new TimestampedEvent2(session, lookupIdOf(session));
   }

   public static TimestampedEvent2 createFromB(SessionContext session) {
      return new TimestampedEvent2(session, lookupAltIdOf(session));
   }

   public TimestampedEvent2(SessionContext session, long id) {
      super(session, id);
   }

   public String getName() {
      return STRINGS[0];
   }

   public String getParametersString() {
      // Appends the id in decimal, so id 42 gives the prefix followed by 42.
      return STRINGS[1] + this.id;
   }

   /**
    * The handler must be a ResultEventHandler3, or the cast throws ClassCastException.
    */
   protected void accept(EventHandler handler) {
      ((ResultEventHandler3)handler).onResult(this);
   }

   private static char[] toChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 18);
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
            mask = 'k';
            break;
         case 1:
            mask = '}';
            break;
         case 2:
            mask = 'J';
            break;
         case 3:
            mask = 'j';
            break;
         default:
            mask = 18;
         }

         chars[index] = (char)(current ^ mask);
      }

      return (new String(chars)).intern();
   }
}
