/*
 * Asks registered handlers to resolve a challenge value into a Challenge. A handler calls
 * setChallenge, which stores the result and marks the event handled; fire then checks that some
 * handler did so before returning this event for reading.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GetChallengeRequest extends Event {

  private String challengeValue;
  private Challenge challenge;

  public GetChallengeRequest(EventContext source, String challengeValue) {
    super(source);
    Assert.isValidString(challengeValue);
    this.challengeValue = challengeValue;
  }

  public String getChallengeValue() {
    return this.challengeValue;
  }

  public Challenge getChallenge() {
    return this.challenge;
  }

  /**
   * A null challenge is accepted and still counts as handled, so getChallenge can return null
   * after fire.
   */
  public void setChallenge(Challenge challenge) {
    this.challenge = challenge;
    setHandled();
  }

  public GetChallengeRequest fire() {
    iterateHandlers();
    assertHandled();
    return this;
  }

  protected void accept(EventHandler eventHandler) {
    ((Handler) eventHandler).handle(this);
  }

  interface Handler extends EventHandler {
    public void handle(GetChallengeRequest request);
  }
}
