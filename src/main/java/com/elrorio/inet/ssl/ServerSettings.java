/*
 * Supplies general server configuration, which SslSettings extends with key material and SSL
 * options.
 */
package com.elrorio.inet.ssl;

import java.util.Locale;

public abstract interface ServerSettings
{
  public abstract String getServerName();
  
  public abstract Locale[] getLocales();
  
  public abstract long getTimeout();
  
  public abstract boolean isCompressionEnabled();
  
  public abstract boolean isDebugEnabled();
}
