package com.elrorio.inet.mft.management.client.gui;

/**
 * Thrown when a password does not meet the domain's password rules, which it carries.
 */
public class AccountCreationException extends GuiException {
    private final Integer minPasswordLength;
    private final boolean uppercaseRequired;
    private final boolean lowercaseRequired;
    private final boolean numericRequired;
    private final boolean nonAlphaNumericRequired;

    public AccountCreationException(Integer minPasswordLength, boolean uppercaseRequired,
            boolean lowercaseRequired, boolean numericRequired, boolean nonAlphaNumericRequired) {
        this.minPasswordLength = minPasswordLength;
        this.uppercaseRequired = uppercaseRequired;
        this.lowercaseRequired = lowercaseRequired;
        this.numericRequired = numericRequired;
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
    }

    public Integer getMinPasswordLength() {
        return minPasswordLength;
    }

    public boolean hasCharacterRules() {
        return uppercaseRequired || lowercaseRequired || numericRequired || nonAlphaNumericRequired;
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
}
