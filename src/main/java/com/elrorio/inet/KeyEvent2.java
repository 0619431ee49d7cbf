/*
 * Event that carries a non-null identity and public key for a session context. dispatch runs the
 * handlers, then asserts that one of them marked the event handled, and returns the event itself
 * for chaining.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

/**
 * KeyEvent2 is an event carrying an identity and a public key.
 */
public class KeyEvent2 extends ContextEvent {
  
  private final String identity;
  private final PublicKey publicKey;
  
  public KeyEvent2(SessionContext context, String receivedIdentity, PublicKey publicKey) {
    super(context);
    Assert.notNull(receivedIdentity);
    identity = receivedIdentity;
    Assert.notNull(publicKey);
    this.publicKey = publicKey;
  }
          
  public String getIdentity() {
    return identity;
  }
  
  public PublicKey getPublicKey() {
    return publicKey;
  }
  
  public void setHandled() {
    super.setHandled();
  }
  
  public KeyEvent2 dispatch() throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }
  
  /**
   * Each handler reached here must be a RequestEventHandler, or the cast throws
   * ClassCastException.
   */
  protected void accept(EventHandler eventHandler) {
    ((RequestEventHandler) eventHandler).handleEvent(this);
  }
  
}
