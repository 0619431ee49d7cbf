/*
 * Carries a login name, an account and a password to PanelEventHandler handlers. A handler reports
 * a problem by calling setFailure, which stores the exception and marks the event handled. After
 * all handlers have run, dispatch throws that stored exception to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AuthenticationEvent extends Event {

  private final String name;
  private final Account account;
  /**
   * The caller's array is stored as is and getPassword returns that same reference, so a change
   * made by either side is seen by the other.
   */
  private final char[] password;
  private GuiException failure;

  public AuthenticationEvent(EventContext context, String name, Account account,
      char[] password) {
    super(context);
    int counter = DescriptorEvent.counter;
    Assert.notNull(name);
    this.name = name;
    Assert.notNull(account);
    this.account = account;
    Assert.notNull(password);
    this.password = password;
    if (Event.flag != 0) {
      counter++;
      DescriptorEvent.counter = counter;
    }
  }

  public String getName() {
    return name;
  }

  public Account getAccount() {
    return account;
  }

  public char[] getPassword() {
    return password;
  }

  public void setFailure(GuiException failure) {
    Assert.notNull(failure);
    this.failure = failure;
    setHandled();
  }

  /**
   * Any failure is thrown only after iterateHandlers returns. If no handler called setFailure,
   * dispatch returns normally.
   */
  public void dispatch() throws GuiException {
    iterateHandlers();

    if (failure != null) {
      throw failure;
    }
  }

  /**
   * Every handler reached through this event must be a PanelEventHandler, or this cast throws
   * ClassCastException.
   */
  protected void accept(EventHandler eventHandler) {
    PanelEventHandler datasourceHandler = (PanelEventHandler) eventHandler;
    datasourceHandler.handle(this);
  }
}
