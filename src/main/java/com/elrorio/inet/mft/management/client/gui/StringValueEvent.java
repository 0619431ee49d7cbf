/*
 * Carries a non-null string key to handlers and collects a string answer. dispatch passes the
 * event to each handler through FileDescriptorHandler.handle. A handler answers by calling
 * setResult, which also marks the event handled. getResult stays null if no handler answers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class StringValueEvent extends Event
{
   private final String key;
   /**
    * Null until a handler calls setResult, which rejects null.
    */
   private String result;

   public StringValueEvent(EventContext context, String key)
   {
      super(context);
      Assert.notNull(key);
      this.key = key;
   }

   public String getKey()
   {
      return key;
   }

   public String getResult()
   {
      return result;
   }

   public void setResult(String result)
   {
      Assert.notNull(result);
      this.result = result;
      // The result is stored before the event is marked handled.
      setHandled();
   }

   public StringValueEvent dispatch()
   {
      // Returns this so that a caller can write dispatch().getResult().
      iterateHandlers();
      return this;
   }

   /**
    * Every handler bound to this event is cast to FileDescriptorHandler; a handler of any other
    * type throws ClassCastException here.
    */
   protected void accept(EventHandler handler)
   {
      ((FileDescriptorHandler)handler).handle(this);
   }
}
