/*
 * Defines a named key-exchange strategy bound to one SecureChannel; subclasses implement both open
 * variants, one choosing client or server side by flag and one given the host key pair, each
 * returning a KeyDerivation built with the supplied KeyAlgorithm.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.security.KeyPair;

public abstract class AbstractKeyExchange {

  protected final SecureChannel context;
  protected final String name;
  public static int instanceCount;

  /**
   * Assert rejects a null name or channel here, so subclasses can use both fields without null
   * checks.
   */
  protected AbstractKeyExchange(String name, SecureChannel context) {
    Assert.notNull(name);
    Assert.notNull(context);
    this.name = name;
    this.context = context;
  }

  public String getName() {
    return name;
  }


  public abstract KeyDerivation open(boolean isClient, KeyAlgorithm keyMaker)
      throws IOException;

  public abstract KeyDerivation open(KeyPair hostKeyPair, KeyAlgorithm keyMaker)
      throws IOException;
}
