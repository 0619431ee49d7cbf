package com.elrorio.inet;

import java.security.KeyPair;

public abstract interface KeyPairProvider
{
  public abstract KeyPair generateKeyPair(byte[] keyData, String passphrase)
    throws ProtocolException2;
}
