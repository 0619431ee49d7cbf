/*
 * Read by the SslSessionHandler constructor, which rejects a null key or chain and needs at least
 * one cipher suite name.
 */
package com.elrorio.inet.ssl;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public abstract interface SslSettings
  extends ServerSettings
{
  public abstract PrivateKey getPrivateKey();
  
  public abstract Certificate[] getCertificateChain();
  
  public abstract boolean isShutdownSsl();
  
  public abstract boolean isImplicitClientAuth();
  
  public abstract boolean isClientAuthRequired();
  
  public abstract String[] getCipherSuites();
}
