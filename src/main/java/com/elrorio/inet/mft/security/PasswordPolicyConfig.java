/*
 * Read-only source of the nine password-policy values. A null Integer or Long tells
 * PasswordPolicyManager that the matching rule is switched off.
 */
package com.elrorio.inet.mft.security;

public interface PasswordPolicyConfig {

  public abstract Integer getMinPasswordLength();

  public abstract Long getMaxPasswordAge();

  public abstract Integer getPasswordExpirationNotificationDays();

  public abstract Integer getEqualPasswordsHistoryLength();

  public abstract boolean isUppercaseRequired();

  public abstract boolean isLowercaseRequired();

  public abstract boolean isNumericRequired();

  public abstract boolean isNonAlphaNumericRequired();

  public abstract boolean isNonCompliantPasswordLoginDenied();
}
