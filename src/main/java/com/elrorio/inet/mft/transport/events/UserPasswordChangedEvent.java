/*
 * Domain event announcing a new password for an account. Handlers read the account's login as the
 * username, along with the new password.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class UserPasswordChangedEvent extends AbstractDomainEvent {

  private final Account account;

  private final String password;

  public UserPasswordChangedEvent(final Domain domain, final Account account,
      final String password) {
    super(domain);
    Assert.notNull(account);
    this.account = account;
    Assert.notNull(password);
    this.password = password;
  }

  /**
   * The login is read from the stored account on every call, so it follows any later change to
   * that account's login.
   */
  public String getUsername() {
    return account.getLogin();
  }

  public String getPassword() {
    return password;
  }

  /**
   * Double dispatch: the handler passed in must implement UserPasswordChangedEvent$Handler, or the
   * cast throws ClassCastException.
   */
  protected void accept(final EventHandler eventHandler) {
    ((UserPasswordChangedEvent$Handler) eventHandler).handle(this);
  }
}
