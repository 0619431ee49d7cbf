/*
 * Implements the status, failure and data callbacks as no-ops, so a subclass need override only
 * the ones it uses.
 */
package com.elrorio.inet.connection;

public class AbstractExchange implements ExchangeHandler {
   
   public void handleStatus(StatusEvent2 event) {
   }

   public void handleFailure(ErrorEvent2 event) {
   }

   public void handleData(MessageEvent event) {
   }

}
