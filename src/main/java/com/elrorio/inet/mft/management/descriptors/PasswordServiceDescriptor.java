/*
 * Holds a password policy and checks candidate passwords against it. The Integer and Long settings
 * use null to mean "not configured", and every boolean switch starts false, so a new instance
 * enforces nothing. Each assert method tests a single rule, returns quietly when the password
 * passes or the rule is off, and throws otherwise. A caller must invoke each check it wants, and
 * assertNotRepeated also needs the Account whose password history is consulted. The getters and
 * setters store values without validation.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.security.PasswordPolicyConfig;
import com.elrorio.inet.mft.security.PasswordPolicySetter;
import com.elrorio.inet.vfs.Account;

public class PasswordServiceDescriptor implements ServiceDescriptor,PasswordPolicyConfig,PasswordPolicySetter {

    private Integer minPasswordLength;
    /**
     * maxPasswordAge and passwordExpirationNotificationDays are only stored and returned; no check
     * in this class reads them.
     */
    private Long maxPasswordAge;
    private Integer passwordExpirationNotificationDays;
    private Integer equalPasswordsHistoryLength;
    private boolean uppercaseRequired;
    private boolean lowercaseRequired;
    private boolean numericRequired;
    private boolean nonAlphaNumericRequired;
    /**
     * Exposed through the getter for callers; none of the assert methods consult it.
     */
    private boolean nonCompliantPasswordLoginDenied;

    public Integer getMinPasswordLength(){
      return minPasswordLength;
    }

    public void setMinPasswordLength(Integer minPasswordLength) {
        this.minPasswordLength = minPasswordLength;
    }

    public Long getMaxPasswordAge() {
        return maxPasswordAge;
    }

    public void setMaxPasswordAge(Long maxPasswordAge) {
        this.maxPasswordAge = maxPasswordAge;
    }

    public Integer getPasswordExpirationNotificationDays() {
        return passwordExpirationNotificationDays;
    }

    public void setPasswordExpirationNotificationDays(Integer passwordExpirationNotificationDays) {
        this.passwordExpirationNotificationDays = passwordExpirationNotificationDays;
    }

    public Integer getEqualPasswordsHistoryLength() {
        return equalPasswordsHistoryLength;
    }

    public void setEqualPasswordsHistoryLength(Integer equalPasswordsHistoryLength) {
        this.equalPasswordsHistoryLength = equalPasswordsHistoryLength;
    }

    public boolean isUppercaseRequired() {
        return uppercaseRequired;
    }

    public void setUppercaseRequired(boolean uppercaseRequired) {
        this.uppercaseRequired = uppercaseRequired;
    }

    public boolean isLowercaseRequired() {
        return lowercaseRequired;
    }

    public void setLowercaseRequired(boolean lowercaseRequired) {
        this.lowercaseRequired = lowercaseRequired;
    }

    public boolean isNumericRequired() {
        return numericRequired;
    }

    public void setNumericRequired(boolean numericRequired) {
        this.numericRequired = numericRequired;
    }

    public boolean isNonAlphaNumericRequired() {
        return nonAlphaNumericRequired;
    }

    public void setNonAlphaNumericRequired(boolean nonAlphaNumericRequired) {
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
    }

    public boolean isNonCompliantPasswordLoginDenied() {
        return nonCompliantPasswordLoginDenied;
    }

    public void setNonCompliantPasswordLoginDenied(boolean nonCompliantPasswordLoginDenied) {
        this.nonCompliantPasswordLoginDenied = nonCompliantPasswordLoginDenied;
    }

    public String toString() {
        // Index 5 of messages is the display text; the other indexes supply the failure reasons
        // for the checks below.
        return messages[5];
    }

    public void assertLengthValid(char[] newPassword) throws PasswordServiceDescriptor$BadPasswordException {

        // A null minimum skips the check. With a minimum of 8, a 3-character password throws, with
        // "8" placed between messages[3] and messages[2].
        if(minPasswordLength != null && newPassword.length < minPasswordLength.intValue()){
            throw new PasswordServiceDescriptor$BadPasswordException(messages[3] + minPasswordLength + messages[2]);
        }
    }

    public void assertUppercaseIncluded(char[] newPassword) throws PasswordServiceDescriptor$BadPasswordException {
        if(!uppercaseRequired){
            return;
        }

        // Returns at the first uppercase character. An empty password, or one with no uppercase
        // letter, falls through to the throw.
        for(int i = 0; i < newPassword.length; i++){
            if(Character.isUpperCase(newPassword[i])){
                return;
            }
        }
        throw new PasswordServiceDescriptor$BadPasswordException(messages[1]);
    }

    public void assertLowercaseIncluded(char[] newPassword) throws PasswordServiceDescriptor$BadPasswordException {
        if(!lowercaseRequired){
            return;
        }

        // The same scan as the uppercase check, but using Character.isLowerCase with messages[4]
        // as the reason.
        for(int i = 0; i < newPassword.length; i++){
            if(Character.isLowerCase(newPassword[i])){
                return;
            }
        }
        throw new PasswordServiceDescriptor$BadPasswordException(messages[4]);
    }

    public void assertNumericIncluded(char[] newPassword) throws PasswordServiceDescriptor$BadPasswordException {
        if(!numericRequired){
            return;
        }

        for(int i = 0; i < newPassword.length; i++){
            // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0-9.
            if(Character.isDigit(newPassword[i])){
                return;
            }
        }
        throw new PasswordServiceDescriptor$BadPasswordException(messages[6]);
    }

    public void assertNonAlphaNumericIncluded(char[] newPassword) throws PasswordServiceDescriptor$BadPasswordException {
        if(!nonAlphaNumericRequired){
            return;
        }

        for(int i = 0; i < newPassword.length; i++){
            // Any character that is neither a letter nor a digit satisfies the rule, including
            // spaces and control characters.
            if(!Character.isLetterOrDigit(newPassword[i])){
                return;
            }
        }
        throw new PasswordServiceDescriptor$BadPasswordException(messages[0]);
    }

    public void assertNotRepeated(char[] newPassword, Account account) throws PasswordServiceDescriptor$PasswordRepeatedException {
        // The history length is passed to the account unchanged. When it is null, the account is
        // never touched; when it is set, a null account throws NullPointerException.
        if(equalPasswordsHistoryLength != null && account.isUsedPassword(newPassword, equalPasswordsHistoryLength.intValue())){
            throw new PasswordServiceDescriptor$PasswordRepeatedException();
        }
    }

    private static char[] toCharKey(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with the same constant as the fifth key slot before
            // decodeString runs.
            chars[0] ^= 0x56;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string with a five-character key
    private static String decodeString(final char[] chars) {
        int n = chars.length;
        char[] key = chars;
        // Each character is XORed in place by index mod 5, and the result is interned.
        for (int i = 0; n > i; i++, n = key.length) {
            final char[] cacheKey = key;
            final int ind = i;
            final char c = cacheKey[ind];
            int localKey;
            switch (i % 5) {
                case 0: localKey = 0x23; break;
                case 1: localKey = 0x46; break;
                case 2: localKey = 0x07; break;
                case 3: localKey = 0x4c; break;
                default: localKey = 0x56;
            }
            cacheKey[ind] = (char) (c ^ localKey);
        }
        return new String(key).intern();
    }

    /**
     * Order matters, because each check reads its reason by index: 0 non-alphanumeric, 1
     * uppercase, 2 and 3 length, 4 lowercase, 5 toString, 6 numeric.
     */
    private static final String[] messages = {
            decodeString(toCharKey("")),
            decodeString(toCharKey("")),
            decodeString(toCharKey("")),
            decodeString(toCharKey("")),
            decodeString(toCharKey("")),
            decodeString(toCharKey("")),
            decodeString(toCharKey(""))
    };
    
}
