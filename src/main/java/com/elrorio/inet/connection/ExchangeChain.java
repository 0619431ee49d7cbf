package com.elrorio.inet.connection;

import java.io.Serializable;
import java.util.Vector;

/**
 * Creates a chain of Exchange objects created the initiate a send and
 * receive operation
 */
public class ExchangeChain implements Serializable {
   Exchange head = null;
   Exchange tail = null;
   ConnectionManager host = null;
   private transient Vector listeners = new Vector();
   private boolean closed = false;
   private String name;

   public ExchangeChain(ConnectionManager host) {
      this.host = host;
   }

   public ExchangeChain(ConnectionManager host, String lineSeparator) {
      this(host);
      this.name = lineSeparator;
   }

   // Is the exchange queue empty?
   public boolean isEmpty() {
      return (head == null);
   }

   // A routine for enqueuing exchange objects.
   public void enqueue(Exchange object) {
      synchronized (this) { 
         // Assign a session reference to the exchange
         object.setSession(this);
         
         // Ensure line separator value is provided
         if (name != null)
            object.setLineSeparator(name);
         
         if (!isEmpty()) {
            // update reverse link
            object.previous = tail;
            object.next = null;

            // update forward link and tail
            tail = object;
            tail.previous.next = tail;

            // if the previous object is completed, then start this one
            if (object.previous.isComplete()) {
               tail.setState(Exchange.STATE_AWAITING_START);
               host.startExchange(tail);

               if (tail.getStartMarker() == null)
                  // Elicit the server response
                  tail.send();
            }
         } else {
            // Start the first exchange
            head = object;
            tail = head;

            head.setState(Exchange.STATE_AWAITING_START);
            host.startExchange(head);

            if (head.getStartMarker() == null)
               // Elicit the server response
               head.send();
         }
      }
   }

   /**
    * Retrieves exchange object using a string label
    *
    * @param  label  label to identify exchange in chain
    * @return Exchange object
    */
   public Exchange findByLabel(String label) {
      synchronized (this) {
         Exchange result = null;
         for (Exchange cursor = head; cursor != null; cursor = cursor.next) {
            String scanLabel = cursor.getLabel();
            if (scanLabel != null) {
               if (scanLabel.equals(label)) {
                  result = cursor;
                  break;
               }
            }
         }
         return result;
      }
   }

   /**
    * Unlinks an exchange from the chain and stops it receiving data.
    */
   public synchronized void removeExchange(Exchange exchange) {
      if (exchange.previous != null)
         exchange.previous.next = exchange.next;
      else if (head == exchange)
         head = exchange.next;
      if (exchange.next != null)
         exchange.next.previous = exchange.previous;
      else if (tail == exchange)
         tail = exchange.previous;
      exchange.previous = null;
      exchange.next = null;
      host.finishExchange(exchange);
   }

   /**
    * Removes all exchanges from the chain
    */
   public void clear() {
      head = null;
      tail = null;
   }

   /**
    * Adds a listener object to the exchange queue
    *
    * @param  listener  listener for exchange queue events
    */
   public synchronized void addListener(SessionListener listener) {
      listeners.addElement(listener);
   }

   /**
    * Removes a listener object from the exchange queue
    *
    * @param listener listener for exchange queue events
    */
   public synchronized void removeListener(SessionListener listener) {
      if (listeners.contains(listener))
         listeners.removeElement(listener);
   }

   // fireConnected event
   protected void fireConnected(Exchange exchange) {
      Vector targets;
      SessionStateEvent event;

      event = new SessionStateEvent(this, exchange);

      synchronized (this) {
         targets = (Vector) listeners.clone();
      }
      for (int i = 0; i < targets.size(); i++) {
         ((SessionListener) targets.elementAt(i)).onConnected(event);
      }
   }

   // fireReceived
   protected void fireReceived(Exchange exchange) {
      Vector targets;
      ReceivedEvent event;

      event = new ReceivedEvent(this, exchange);

      synchronized (this) {
         targets = (Vector) listeners.clone();
      }
      for (int i = 0; i < targets.size(); i++) {
         ((SessionListener) targets.elementAt(i)).onReceived(event);
      }
   }
   
   // fireCompleted event
   protected void fireCompleted(Exchange exchange) {
      Vector targets;
      SessionEvent event;

      event = new SessionEvent(this, exchange);

      synchronized (this) {
         targets = (Vector) listeners.clone();
      }
      for (int i = 0; i < targets.size(); i++) {
         ((SessionListener) targets.elementAt(i)).onCompleted(event);
      }
   }

   protected void fireFailed(Exchange exchange, Exception error) {
      Vector targets;
      SessionFailureEvent event;

      event = new SessionFailureEvent(this, exchange, error);

      synchronized (this) {
         targets = (Vector) listeners.clone();
      }
      for (int i = 0; i < targets.size(); i++) {
         ((SessionListener) targets.elementAt(i)).onFailed(event);
      }
   }

   public boolean isComplete() {
      synchronized (this) {
         if (tail != null)
            return tail.isComplete();

         return true;
      }
   }
}
