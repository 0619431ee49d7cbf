/*
 * Holds one user's login credentials for the web transport: a domain, a username and a password.
 * Two tokens are equal when their domain and username match, and the password plays no part in
 * equality or hashing. When the static eventCounting flag is set, each construction increments the
 * shared Event.handledCount counter. The toString output joins fixed labels with the domain and
 * username.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class AuthToken implements Token {

    private String domain;
    private String username;
    private String password;

    /**
     * When true at construction time, each new instance adds one to Event.handledCount.
     */
    public static boolean eventCounting;

    /**
     * Two label strings built once in the static block; toString puts labels[1] before the domain
     * and labels[0] between the domain and the username.
     */
    private static final String[] labels;

    static {
        labels = new String[]{
            decode(toChars("")),
            decode(toChars(""))
        };
    }

    public AuthToken(String domain, String username, String password) {
        boolean counting;
        counting = eventCounting;
        // Domain and username go through the string check, while the password only has to be
        // non-null.
        Assert.isValidString(domain);
        Assert.isValidString(username);
        Assert.notNull(password);
        this.domain = domain;
        this.username = username;
        this.password = password;
        if (counting) {
            {
                int count;
                // Reads the shared static counter, adds one and writes it back as three separate
                // steps.
                count = Event.handledCount;
                count++;
                Event.handledCount = count;
            }
        }
    }

    public String getDomain() {
        return domain;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AuthToken authToken = (AuthToken) obj;
        // The password is left out, so tokens that differ only in password compare equal, which
        // matches hashCode.
        return domain.equals(authToken.domain) && username.equals(authToken.username);
    }

    public int hashCode() {
        {
            byte index = 30;
            // Multiplier is 29; for example, a domain hash of 10 and a username hash of 5 give 29
            // * 10 + 5 = 295.
            return (index - 1) * domain.hashCode() + username.hashCode();
        }
    }

    public String toString() {
        return new StringBuffer().
                append(labels[1]).
                append(getDomain()).
                append(labels[0]).
                append(getUsername()).
                toString();
    }

    /**
     * Converts the string to a char array, XORing the character with a fixed char only when there
     * is exactly one; other lengths pass through unchanged.
     */
    private static char[] toChars(String string) {
        char[] result;
        result = string.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'a';
        }
        return result;
    }

    /**
     * XORs each char in place with a five-entry key that repeats by i % 5, then returns the
     * interned string.
     */
    private static String decode(final char[] enc) {
        {
            int i = 0;
            final int s[] = {104, 94, 97, 43, 97};
            for (int len = enc.length; len > i; i++) {
                enc[i] ^= s[i % s.length];
            }
        }
        return new String(enc).intern();
    }
}
