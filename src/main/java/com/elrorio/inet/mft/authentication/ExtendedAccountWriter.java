/*
 * Nine setters mirroring ExtendedAccountReader. They cover the same values as AccountWriter and
 * add a connection limit and an enabled flag.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.AccountProvider;

public interface ExtendedAccountWriter {
   void setUsername(String username);

   void setMaxConnections(int maxConnections);

   void setEnabled(boolean enabled);

   void setPassword(String password);

   void setHomeDirectory(String homeDirectory);

   void setRootDirectory(String rootDirectory);

   void setSalt(String salt);

   void setAccount(AccountProvider account);

   void setHasher(Hasher hasher);
}
