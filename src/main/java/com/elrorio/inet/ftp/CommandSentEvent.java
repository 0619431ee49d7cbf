/*
 * Event carrying the text of a command that was sent; dispatch forwards it to the listener's
 * commandSent method and does nothing for a null listener.
 */
package com.elrorio.inet.ftp;

public class CommandSentEvent extends FtpEvent {

   private String command;

   public CommandSentEvent(Object source, String command) {
      super(source);
      this.command = command;
   }

   public String getCommand(){
      return command;
   }

   /**
    * Fires this event to the given listener.
    *
 */
   public void dispatch(FtpListener l) {
      if (l != null) {
         l.commandSent(this);

      }
   }
}
