/*
 * Seven setters, one for each getter of AccountReader, so a record can be filled with the same
 * values it is read from.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.AccountProvider;

public interface AccountWriter {
   void setUsername(String username);

   void setPassword(String password);

   void setHomeDirectory(String homeDirectory);

   void setRootDirectory(String rootDirectory);

   void setAccount(AccountProvider account);

   void setHasher(Hasher hasher);

   void setSalt(String salt);
}
