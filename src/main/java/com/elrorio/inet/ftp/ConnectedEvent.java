package com.elrorio.inet.ftp;

/**
 * Fired when FTP connection has been successfully established.
 *
 */
public class ConnectedEvent extends FtpEvent {

   private String host;
   private final static String prefix = decode(toChars(""));

   /**
    * Constructs an event with the specified source.
    *
    *
    * @param source The object on which the Event initially occurred.
    */
   public ConnectedEvent(Object source, String h) {
      super(source);
      host = h;
   }

   public String getHost(){
      return host;
   }

   /**
    * Fires this event to the given listener.
    *
 */
   public void dispatch(FtpListener l) {
      if (l != null) {
         l.connected(this);
      }
   }

   public String toString()
   {
      return (prefix + host);
   }

   private static char[] toChars(String mask)
   {
      char[] chars = mask.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 0x26;
      return chars;
   }

   private static String decode(char[] encoded)
   {
      for (int i = 0, ii = encoded.length; i < ii; i++)
      {
         int rand;
         switch (i % 5)
         {
            case 0 : rand = 0x3f; break;
            case 1 : rand = 0x6d; break;
            case 2 : rand = 0x6a; break;
            case 3 : rand = 0x78; break;
            default : rand = 0x26;
         }
         encoded[i] = (char)(encoded[i] ^ rand);
      }
      return new String(encoded).intern();
   }

}
