package com.elrorio.inet.mft;

/**
 * Thrown when a new password does not meet the domain's password complexity rules, which it
 * carries (a minimum length of 0 when none is set).
 */
public class PasswordComplexityException extends TransferException {
	private final int minPasswordLength;
	private final boolean uppercaseRequired;
	private final boolean lowercaseRequired;
	private final boolean numericRequired;
	private final boolean nonAlphaNumericRequired;

	public PasswordComplexityException(Integer minPasswordLength, boolean uppercaseRequired, boolean lowercaseRequired,
			boolean numericRequired, boolean nonAlphaNumericRequired) {
		this.minPasswordLength = minPasswordLength != null ? minPasswordLength.intValue() : 0;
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
}
