/*
 * Receives the nine policy values that PasswordPolicyManager.copyPolicyTo pushes. The values
 * arrive in the same order as the PasswordPolicyConfig getters, and Integer or Long values may be
 * null, meaning that rule is switched off.
 */
package com.elrorio.inet.mft.security;

public interface PasswordPolicySetter {

  public abstract void setMinPasswordLength(Integer minPasswordLength);

  public abstract void setMaxPasswordAge(Long maxPasswordAge);

  public abstract void setPasswordExpirationNotificationDays(Integer passwordExpirationNotificationDays);

  public abstract void setEqualPasswordsHistoryLength(Integer equalPasswordsHistoryLength);

  public abstract void setUppercaseRequired(boolean uppercaseRequired);

  public abstract void setLowercaseRequired(boolean lowercaseRequired);

  public abstract void setNumericRequired(boolean numericRequired);

  public abstract void setNonAlphaNumericRequired(boolean nonAlphaNumericRequired);

  public abstract void setNonCompliantPasswordLoginDenied(boolean nonCompliantPasswordLoginDenied);
}
