/*
 * Base for handler events stamped with a fixed timestamp. send wraps the message in a
 * ResultEvent4, dispatches it and ignores any HandleException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public abstract class TimedMessage extends HandlerEvent {
   protected static final int MAX_ATTEMPTS = 10;
   protected final long timestamp;

   public static long readTimestamp(SessionContext session) {
      return (new ValueEvent4(session)).dispatch().getValue();
   }

   protected static int clamp(int value) {
      // Caps value at MAX_ATTEMPTS, so 25 gives 10 and 7 stays 7. Negative values pass through
      // unchanged.
      return value < 10 ? value : 10;
   }

   protected TimedMessage(SessionContext session, long timestamp) {
      super(session);
      this.timestamp = timestamp;
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   public void send() {
      try {
         (new ResultEvent4(this.getSession(), this)).dispatch();
      } catch (HandleException e) {
      }

   }
}
