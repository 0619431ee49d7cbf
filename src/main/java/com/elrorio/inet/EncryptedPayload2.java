/*
 * Timed message that carries an integer mode and two byte arrays, data and key. It is built either
 * from raw bytes or from strings encoded with the encoding name in STRINGS[0]. The string getters
 * decode the stored bytes using that same name. getParametersString joins the timestamp, mode,
 * data and key into one line, and accept passes the message to a CommandEventHandler2.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class EncryptedPayload2 extends TimedMessage {
   /**
    * Mode values run from 0 to 8. The constructor stores mode without checking it against this
    * set.
    */
   public static final int TYPE_0 = 0;
   public static final int TYPE_1 = 1;
   public static final int TYPE_2 = 2;
   public static final int TYPE_3 = 3;
   public static final int TYPE_4 = 4;
   public static final int TYPE_5 = 5;
   public static final int TYPE_6 = 6;
   public static final int TYPE_7 = 7;
   public static final int TYPE_8 = 8;
   private final int mode;
   private final byte[] data;
   /**
    * Both arrays are stored as given, and getData and getKey return those same arrays. A caller
    * that changes a returned array therefore changes this message.
    */
   private final byte[] key;
   private static final String[] STRINGS = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

   public EncryptedPayload2(SessionContext session, long timestamp, int mode, byte[] data, byte[] key) {
      super(session, timestamp);
      this.mode = mode;
      Assert.notNull(data);
      this.data = data;
      Assert.notNull(key);
      this.key = key;
   }

   public EncryptedPayload2(SessionContext session, long timestamp, int mode, String data, String key) {
      // Encodes both strings before the byte-array constructor checks the resulting arrays for
      // null.
      this(session, timestamp, mode, StringTools.encode(data, STRINGS[0]), StringTools.encode(key, STRINGS[0]));
   }

   public int getMode() {
      return this.mode;
   }

   public byte[] getData() {
      return this.data;
   }

   public String getDataString() {
      return StringTools.decode(this.data, STRINGS[0]);
   }

   public byte[] getKey() {
      return this.key;
   }

   public String getKeyString() {
      return StringTools.decode(this.key, STRINGS[0]);
   }

   public String getName() {
      return STRINGS[5];
   }

   public String getParametersString() {
      // Decodes data and key on every call, so the text reflects any change made to the shared
      // arrays.
      return STRINGS[1] + this.timestamp + STRINGS[3] + this.mode + STRINGS[4] + this.getDataString() + STRINGS[2] + this.getKeyString();
   }

   /**
    * The handler must be a CommandEventHandler2, or the cast throws ClassCastException.
    */
   protected void accept(EventHandler handler) {
      ((CommandEventHandler2)handler).onCommandEvent(this);
   }

   private static char[] toChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 31);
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
            mask = 'o';
            break;
         case 1:
            mask = 't';
            break;
         case 2:
            mask = ']';
            break;
         case 3:
            mask = '/';
            break;
         default:
            mask = 31;
         }

         chars[index] = (char)(current ^ mask);
      }

      return (new String(chars)).intern();
   }
}
