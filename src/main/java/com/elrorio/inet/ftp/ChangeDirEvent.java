package com.elrorio.inet.ftp;

public class ChangeDirEvent extends FtpEvent {

   private String path;
   private final static String prefix = decode(toChars(""));

   /**
    * Constructs an event with the specified source.
    *
    *
    * @param source The object on which the Event initially occurred.
   */
   public ChangeDirEvent(Object source, String path) {
      super(source);
      this.path = path;
   }

   /**
    * Fires this event to the given listener.
    *
 */
   public void dispatch(FtpListener l) {
      if (l != null) {
         l.changeDir(this);
      }
   }

   public String getPath() {
      return path;
   }

   /**
    * Returns textual representation of this event.
    */
   public String toString() {
      return (prefix + path);
   }

   private static char[] toChars(String mask) {
      char[] chars = mask.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 0x47;
      return chars;
   }

   private static String decode(char[] encoded) {
      for (int i = 0,  ii = encoded.length; i < ii; i++) {
         int rand;
         switch (i % 5) {
            case 0 :
               rand = 0x3f;
               break;
            case 1 :
               rand = 0x8;
               break;
            case 2 :
               rand = 0x16;
               break;
            case 3 :
               rand = 0x26;
               break;
            default :
               rand = 0x47;
         }
         encoded[i] = (char) (encoded[i] ^ rand);
      }
      return new String(encoded).intern();
   }
}
