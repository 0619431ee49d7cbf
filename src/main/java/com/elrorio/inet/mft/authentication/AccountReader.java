/*
 * Read side of an account record: name, password, home and root directories, provider, hasher and
 * salt.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.AccountProvider;

public interface AccountReader {
   String getUsername();

   String getPassword();

   String getHomeDirectory();

   String getRootDirectory();

   AccountProvider getAccount();

   Hasher getHasher();

   String getSalt();
}
