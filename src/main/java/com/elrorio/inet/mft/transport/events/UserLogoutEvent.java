/*
 * Transport event raised for a user logout, carrying the session and the username. The superclass
 * gets the local and remote address and port of the session's connection, so handlers can tell
 * which endpoint the logout came from.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventHandler;

public final class UserLogoutEvent extends AbstractTransportEvent {

  private final SessionContext session;

  private final String username;

  public UserLogoutEvent(final Domain domain, final SessionContext session,
      final String username) {
    // The session must be non-null and have a connection, because all four endpoints are read from
    // it before any field is set.
    super(domain, session.getConnection().getLocalAddress(), session.getConnection().getLocalPort(), session.getConnection().getRemoteAddress(), session.getConnection().getRemotePort());
    this.session = session;
    this.username = username;
  }

  public SessionContext getSession() {
    return session;
  }

  public String getUsername() {
    return username;
  }

  /**
   * Double dispatch: the handler passed in must implement UserLogoutEvent$Handler, or the cast
   * throws ClassCastException.
   */
  protected void accept(final EventHandler eventHandler) {
    ((UserLogoutEvent$Handler) eventHandler).handle(this);
  }
}
