package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.UsernameProvider;
import com.elrorio.inet.mft.authentication.UsernameReceiver;
import com.elrorio.inet.mft.common.AccountProvider;
import com.elrorio.inet.mft.common.FilteringAccountProvider;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * Adapter wrapping the DB access authentication service descriptor.
 * This adapter uses two properties, corresponding to the descriptor URL and account
 * template. The adapter converts the filtering account provider into
 * the account template when required.
 */
final class DBAccessAuthenticationAdapter implements UsernameProvider, UsernameReceiver {

  private final DBAccessAuthenticationServiceDescriptor descriptor;

  /**
   * Wraps the given service descriptor.
   *
   * @param descriptor    the descriptor to wrap.
   */
  public static DBAccessAuthenticationAdapter wrap(DBAccessAuthenticationServiceDescriptor descriptor) {
    Assert.notNull(descriptor);
    return new DBAccessAuthenticationAdapter(descriptor);
  }

  /**
   * Creates a new adapter with a new service descriptor.
   */
  public static DBAccessAuthenticationAdapter create() {
    return new DBAccessAuthenticationAdapter(new DBAccessAuthenticationServiceDescriptor());
  }

  private DBAccessAuthenticationAdapter(DBAccessAuthenticationServiceDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  /**
   * Returns the service descriptor wrapped by this adapter.
   * @return  the service descriptor wrapped by this adapter.
   */
  public DBAccessAuthenticationServiceDescriptor getDescriptor() {
    return descriptor;
  }

  public String getUsername() {
    return descriptor.getUrl();
  }

  public void setUsername(String username) {
    descriptor.setUrl(username);
  }

  public AccountProvider getAccount() {
    return StringTools.isValidString(descriptor.getAccountTemplate()) ? new FilteringAccountProvider(descriptor.getAccountTemplate()) : null;
  }

  public void setAccount(AccountProvider accountProvider) {
    if (accountProvider instanceof FilteringAccountProvider) {
      descriptor.setAccountTemplate(((FilteringAccountProvider)accountProvider).getRootPath());
      if (!AbstractServiceHandler.shortCircuit)
        return;
    }
    descriptor.setAccountTemplate(null);
  }

}
