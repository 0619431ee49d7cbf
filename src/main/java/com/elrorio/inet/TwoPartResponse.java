/*
 * Event that collects two byte arrays from its handlers. execute runs the handlers, and a handler
 * supplies the arrays through setParts, which stores both and marks the event handled.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class TwoPartResponse extends ContextEvent {
   private byte[] first;
   private byte[] second;

   public TwoPartResponse(SessionContext session) {
      super(session);
   }

   public byte[] getFirst() {
      return this.first;
   }

   public byte[] getSecond() {
      return this.second;
   }

   public void setParts(byte[] first, byte[] second) {
      Assert.notNull(first);
      this.first = first;
      Assert.notNull(second);
      this.second = second;
      this.setHandled();
   }

   public TwoPartResponse execute() throws HandleException {
      this.iterateHandlers();
      // Fails when no handler marked the event handled. Calling setParts is one way a handler does
      // that.
      this.assertHandled();
      return this;
   }

   protected void accept(EventHandler handler) {
      ((ResponseEventListener)handler).onResponse(this);
   }
}
