/*
 * Matches whole strings against a pattern in which '*' stands for any run of characters, including
 * none, and '?' stands for exactly one. The public matches starts a recursive walk that moves
 * index through the input and os through the pattern, trying each possible split at an asterisk.
 * Equality and hashing depend only on the pattern text, compared case-sensitively.
 */
package com.elrorio.util;

import java.io.Serializable;

public final class Wildcard
implements Serializable {

	public static final char ASTERISK_CHAR = '*';
	public static final String ASTERISK = String.valueOf(ASTERISK_CHAR);
	public static final char QUESTION_CHAR = '?';
	public static final String QUESTION = String.valueOf(QUESTION_CHAR);


	/**
	 * Needs a non-null argument, and is true if either wildcard character occurs anywhere in it.
	 */
	public static boolean isWildcard(final String wildcard) {
		return (wildcard.indexOf(ASTERISK) > -1 || wildcard.indexOf(QUESTION) > -1);
	}

	private String wildcard;

	public Wildcard(final String wildcard) {
		Assert.isValidString(wildcard);
		this.wildcard = wildcard;
	}

	public String getWildcard() {
		return wildcard;
	}

    public boolean matches(final String str) {
		Assert.notNull(str);
        return matches(str, 0, wildcard, 0);
    }

    /**
     * A match needs both to run out together: once the pattern is used up, any input left means
     * failure, so pattern "a" does not match "ab".
     */
    private boolean matches(final String str, int index, final String wildcard, int os) {

		if (os >= wildcard.length()) {
			return index >= str.length();
		}

		if (index >= str.length()) {
			// the input is used up: only asterisks may remain in the wildcard
			for (int rest = os; rest < wildcard.length(); rest++) {
				if (wildcard.charAt(rest) != ASTERISK_CHAR) {
					return false;
				}
			}
			return true;
		}

		final char wildcardChar = wildcard.charAt(os);

		switch (wildcardChar) {

			// A trailing asterisk matches whatever input remains.
			case ASTERISK_CHAR: {

				os += 1;

				if (os < wildcard.length()) {
                    final char followingWildcardChar = wildcard.charAt(os);

                    final boolean anyChar = followingWildcardChar == QUESTION_CHAR || followingWildcardChar == ASTERISK_CHAR;
                    // When the next pattern character is a literal, only the positions where it
                    // occurs are tried. For "*c" against "abc", indexOf finds 2, and the recursion
                    // then matches 'c' and ends with both used up. Otherwise every position up to
                    // str.length() is tried, and the last one leaves the input empty.
                    int fos = anyChar ? index : str.indexOf(followingWildcardChar, index);

                    while (fos != -1) {
                        if (matches(str, fos, wildcard, os)) {
                            return true;
                        }
                        fos = anyChar ? (fos < str.length() ? fos + 1 : -1) : str.indexOf(followingWildcardChar, fos + 1);
                    }

                    return false;
                } else {
					return true;
				}
            }

            // '?' consumes one character without comparing it. At the input's end the earlier
            // check returns false first, so "a?" does not match "a".
            case QUESTION_CHAR: {
                index += 1;
                os += 1;
			    return matches(str, index, wildcard, os);
            }

            default: {

				if (wildcardChar != str.charAt(index)) {
					return false;
				}

                index += 1;
				os += 1;

                if (!matches(str, index, wildcard, os)) {
                    return false;
                }

            }

		}

        return true;
	}

	public boolean equals(final Object obj) {

		if (this == obj) {
			return true;
		}

        if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

        final Wildcard other = (Wildcard) obj;

		return this.wildcard.equals(other.wildcard);
    }

	public int hashCode() {
		return wildcard.hashCode();
	}

	public String toString() {
		return wildcard;
	}

}
