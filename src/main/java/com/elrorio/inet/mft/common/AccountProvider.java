/*
 * Contract that creates an Account from a user name, password and StringFilter within an event
 * context, possibly throwing IOException.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringFilter;
import com.elrorio.util.event.EventContext;

import java.io.IOException;

public interface AccountProvider {
    Account createAccount(EventContext ctx, String userName, String password, StringFilter filter) throws IOException;
}
