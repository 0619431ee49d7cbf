package com.elrorio.inet;

/**
 * The new password does not meet the password policy.
 */
public class PasswordComplexityFailure extends PasswordChangeFailure {

    private final int minPasswordLength;
    private final boolean uppercaseRequired;
    private final boolean lowercaseRequired;
    private final boolean numericRequired;
    private final boolean nonAlphaNumericRequired;

    public PasswordComplexityFailure(int minPasswordLength, boolean uppercaseRequired, boolean lowercaseRequired,
            boolean numericRequired, boolean nonAlphaNumericRequired) {
        this.minPasswordLength = minPasswordLength;
        this.uppercaseRequired = uppercaseRequired;
        this.lowercaseRequired = lowercaseRequired;
        this.numericRequired = numericRequired;
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
    }

    public int getMinPasswordLength() {
        return minPasswordLength;
    }

    public boolean isUppercaseRequired() {
        return uppercaseRequired;
    }

    public boolean isLowercaseRequired() {
        return lowercaseRequired;
    }

    public boolean isNumericRequired() {
        return numericRequired;
    }

    public boolean isNonAlphaNumericRequired() {
        return nonAlphaNumericRequired;
    }

    public boolean hasDetails() {
        return uppercaseRequired || lowercaseRequired || numericRequired || nonAlphaNumericRequired;
    }
}
