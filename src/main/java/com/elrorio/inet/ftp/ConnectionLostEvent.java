package com.elrorio.inet.ftp;

/**
 * Event for recording lost connection with FTP server.
 *
 */
public class ConnectionLostEvent extends FtpEvent {

   private String message;

   /**
    * Constructs an event with the specified source.
    *
    *
    * @param source The object on which the Event initially occurred.
   */
   public ConnectionLostEvent(Object source, String message) {
      super(source);
      this.message = message;
   }

   public String getMessage() {
      return message;
   }

   /**
    * Fires this event to the given listener.
    *
 */
   public void dispatch(FtpListener l) {
      if (l != null) {
         l.connectionLost(this);
      }
   }
}
