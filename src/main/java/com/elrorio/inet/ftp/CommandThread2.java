/*
 * Sends one command on its own thread. run prepends a fixed prefix to the command and passes it to
 * the client channel. Any exception from the send goes to the transfer manager together with both
 * channels and the command.
 */
package com.elrorio.inet.ftp;

public class CommandThread2 extends Thread {

   private FtpTransferManager errorHandler;
   private CommandChannel listener;
   private CommandChannel client;
   private String command;

   /**
    * Built once when the class loads, from toChars and then decode, and shared by every thread
    * instance.
    */
   private final static String prefix = decode(toChars(""));

   public CommandThread2(FtpTransferManager errorHandler, CommandChannel listener, CommandChannel client,
                 String command)
   {
      this.errorHandler = errorHandler;
      this.listener = listener;
      this.client = client;
      this.command = command;
   }


   public void run() {
      try {
         client.sendCommand(prefix + command);
      } catch (Exception e) {
         // The command passed here is the caller's text without the prefix, so failure handlers
         // never see the prefixed form.
         errorHandler.fireTransferFailed(listener, client, command, e);
      }
   }

   private static char[] toChars(String mask) {
      char[] chars = mask.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 0x1f;
      return chars;
   }

   /**
    * XORs each character in place with a key chosen by its index modulo 5, then interns the
    * result.
    */
   private static String decode(char[] encoded) {
      for (int i = 0, ii = encoded.length; i < ii; i++) {
         int rand;
         switch (i % 5) {
            case 0 :
               rand = 0x73;
               break;
            case 1 :
               rand = 0x4d;
               break;
            case 2 :
               rand = 0x53;
               break;
            case 3 :
               rand = 0x70;
               break;
            default :
               rand = 0x1f;
         }
         encoded[i] = (char) (encoded[i] ^ rand);
      }
      return new String(encoded).intern();
   }

}
