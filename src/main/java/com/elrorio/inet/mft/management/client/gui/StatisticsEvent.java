/*
 * Event that carries a non-null name and a non-null Statistics object, both checked in the
 * constructor. dispatch calls iterateHandlers. accept casts the handler it receives to
 * StateEventHandler and passes this event to it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class StatisticsEvent extends Event
{

   private final String name;
   private final Statistics statistics;

   public StatisticsEvent(EventContext context, String key, Statistics value) {
      super(context);
      int count = EventCounter.count;
      Assert.notNull(key);
      name = key;
      Assert.notNull(value);
      statistics = value;
      if(Event.state != 0) {
         count++;
         EventCounter.count = count;
      }
   }

   public String getName() {
      return name;
   }

   public Statistics getStatistics() {
      return statistics;
   }

   public void dispatch() {
      iterateHandlers();
   }

   /**
    * A handler of any type other than StateEventHandler causes a ClassCastException here.
    */
   protected void accept(EventHandler eventhandler) {
      ((StateEventHandler)eventhandler).handle(this);
   }

}
