package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * Base class for all FTP events.
 *
 */
public abstract class FtpEvent extends EventObject {

   /**
    * Constructs an event with the specified source.
    *
    *
    * @param source The object on which the Event initially occurred.
   */
   protected FtpEvent(Object source) {
      super(source);
   }

   /**
    * Fires this event to the given listener.
    *
 */
   public abstract void dispatch(FtpListener l);
}
