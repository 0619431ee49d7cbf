/*
 * Event describing a directory creation by parent path and name. dispatch forwards it to the
 * listener's createDir method unless the listener is null. toString joins two fixed labels with
 * the path and the name. The labels are built once when the class loads and are shared by all
 * instances.
 */
package com.elrorio.inet.ftp;

public class CreateDirEvent extends FtpEvent {

   private String path;
   private String name;
   /**
    * Both labels come from decode applied to toChars. toString places index 0 before the path and
    * index 1 before the name.
    */
   private final static String[] prefixes = new String[] {decode(toChars("")),
                                                          decode(toChars(""))};

   /**
    * Constructs an event with the specified source.
    *
    *
    * @param source The object on which the Event initially occurred.
   */
   public CreateDirEvent(Object source, String path, String name) {
      super(source);
      this.path = path;
      this.name = name;
   }

   /**
    * Fires this event to the given listener.
    *
 */
   public void dispatch(FtpListener l) {
      if (l != null) {
         l.createDir(this);
      }
   }

   public String getPath(){
      return path;
   }

   public String getName(){
      return name;
   }

   /**
    * Returns textual representation of this event.
    */
   public String toString() {
      return prefixes[0] + path + prefixes[1] + name;
   }

   private static char[] toChars(String mask) {
      char[] chars = mask.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 0x7b;
      return chars;
   }

   /**
    * Rewrites the array in place: each character is XORed with a key picked by its index modulo 5.
    * The interned result lets every event share one instance per label.
    */
   private static String decode(char[] encoded) {
      for (int i = 0,  ii = encoded.length; i < ii; i++) {
         int rand;
         switch (i % 5) {
            case 0 :
               rand = 0x45;
               break;
            case 1 :
               rand = 0x3a;
               break;
            case 2 :
               rand = 0x50;
               break;
            case 3 :
               rand = 0x3a;
               break;
            default :
               rand = 0x7b;
         }
         encoded[i] = (char) (encoded[i] ^ rand);
      }
      return new String(encoded).intern();
   }
}
