/*
 * Event object pairing its source with an Exchange, returned by getState; the Exchange may be
 * null.
 */
package com.elrorio.inet.connection;

import java.util.EventObject;

public class ReceivedEvent extends EventObject {

   private Exchange state = null;

   public ReceivedEvent(Object source, Exchange state) {
      super(source);
      this.state = state;
   }
   
   public Exchange getState() {
      return state;
   }
   
}
