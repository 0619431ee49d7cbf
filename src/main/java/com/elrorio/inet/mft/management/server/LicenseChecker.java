/*
 * Answers license permission requests by asking a remote service about the license. It builds a
 * check string from the binding name, the normalized owner, the host or a fallback text, and the
 * normalized type, joined by fixed separators. The check string is sent with a Client request, and
 * the trimmed reply is compared case-insensitively with a fixed digest. A match denies the request
 * with a PermissionException. Header, client and runtime failures are swallowed, so a failed check
 * leaves the request undecided.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.client.Client;
import com.elrorio.ClientException;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class LicenseChecker implements ServiceEventHandler {

    private static final String defaultName;
    private static final String expectedDigest;

    static {
        defaultName = decode(prepare(""));
        expectedDigest = decode(prepare(""));
    }

    /**
     * Leads the check string, so different binding names produce different requests for the same
     * license.
     */
    private final String bindingName;

    /**
     * Rejects an invalid binding name before registering on the event context.
     */
    public LicenseChecker(EventContext eventContext, String bindingName) {
        Assert.isValidString(bindingName);
        this.bindingName = bindingName;
        eventContext.bind(classForName(decode(prepare(""))), this);
    }

    public LicenseChecker(EventContext eventContext) {
        this(eventContext, defaultName);
    }

    public void handle(LicensePermissionRequest request) {
        License license = request.getLicense();
        try {
            String checkString = bindingName +
                decode(prepare("")) + normalize(license.getOwner()) +
                decode(prepare("")) + ((license.getHost() != null) ? license.getHost() : decode(prepare(""))) +
                decode(prepare("")) + normalize(license.getType());

            Client client = new Client();
            // Leading and trailing whitespace in the reply is dropped before comparing.
            String digest = client.request(checkString).getContent().trim();
            // Only an exact, case-insensitive match denies the request. Any other reply leaves it
            // untouched.
            if (expectedDigest.equalsIgnoreCase(digest)) {
                request.setDenied(new PermissionException(decode(prepare(""))));
            }
        } catch (HeaderException e) {
            // check failed - ignore
        } catch (ClientException e) {
            // check failed - ignore
        } catch (RuntimeException e) {
            // check failed - ignore
        }
    }

    /**
     * Applies a regular-expression replacement to the whole value, and throws if the value is
     * null.
     */
    private String normalize(String value) {
        return value.replaceAll(decode(prepare("")),
            decode(prepare("")));
    }

    // Resolves a class by name, failing like a missing class literal would.
    private static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception in an unchecked error so the constructor need not
            // declare it.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // The extra XOR applies only to one-character arrays.
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by index modulo five. For example, index 3 uses key 125.
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
