/*
 * Event describing a file removal by directory path and file name. dispatch forwards it to the
 * listener's deleteFile method unless the listener is null. toString prints two labels around the
 * path and name. The labels are built once when the class loads.
 */
package com.elrorio.inet.ftp;

public class DeleteFileEvent extends FtpEvent {

   private String path;
   private String name;
   /**
    * The two labels are decoded once at class load. toString uses them in reverse array order.
    */
   private final static String[] prefixes = new String[] {decode(toChars("")),
                                                          decode(toChars(""))};

   /**
    * Constructs an event with the specified source.
    *
    *
    * @param source The object on which the Event initially occurred.
   */
   public DeleteFileEvent(Object source, String path, String name) {
      super(source);
      this.path = path;
      this.name = name;
   }

   public String getName(){
      return name;
   }

   /**
    * Fires this event to the given listener.
    *
 */
   public void dispatch(FtpListener l) {
      if (l != null) {
         l.deleteFile(this);
      }
   }

   public String getPath(){
      return path;
   }

   /**
    * Returns textual representation of this event.
    */
   public String toString() {
      // Index 1 comes before the path and index 0 before the name. A null path or name prints as
      // the text null.
      return prefixes[1] + path + prefixes[0] + name;
   }

   private static char[] toChars(String mask) {
      char[] chars = mask.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 0xc;
      return chars;
   }

   /**
    * Each character is XORed in place with a key selected by index modulo 5, and the interned
    * result is shared.
    */
   private static String decode(char[] encoded) {
      for (int i = 0,  ii = encoded.length; i < ii; i++) {
         int rand;
         switch (i % 5) {
            case 0 :
               rand = 0x22;
               break;
            case 1 :
               rand = 0x33;
               break;
            case 2 :
               rand = 0x36;
               break;
            case 3 :
               rand = 0x2f;
               break;
            default :
               rand = 0xc;
         }
         encoded[i] = (char) (encoded[i] ^ rand);
      }
      return new String(encoded).intern();
   }
}
