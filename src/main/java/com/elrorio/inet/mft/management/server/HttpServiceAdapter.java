/*
 * Connects stored HTTP service settings to the web storage importer and exporter interfaces. The
 * two allow flags are read from and written to an HttpServiceDescriptor. Display options,
 * timeouts, languages and the logo are read-only values taken from an HttpConfiguration. of()
 * wraps both objects after null checks. empty() wraps a new descriptor with no configuration, so
 * flags written into it can be collected, and getDescriptor() then returns the filled descriptor.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.transport.web.storage.HttpService;
import com.elrorio.inet.mft.transport.web.storage.HttpService$Importer;
import com.elrorio.inet.mft.transport.web.storage.HttpService$Exporter;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import java.util.HashMap;
import java.util.Map;

final class HttpServiceAdapter implements HttpService$Importer, HttpService$Exporter {

    /**
     * The key under which getIcons publishes the logo bytes, computed once at class load by
     * passing the constant through prepare and then decode.
     */
    private static final String iconKey = decode(prepare(""));

    private final HttpConfiguration configuration;
    private final HttpServiceDescriptor descriptor;

    public static HttpServiceAdapter of(HttpConfiguration configuration, HttpServiceDescriptor descriptor) {
        Assert.notNull(configuration);
        Assert.notNull(descriptor);
        return new HttpServiceAdapter(configuration, descriptor);
    }

    /**
     * The configuration is null here, so every configuration-backed getter on such an instance
     * throws NullPointerException; only the descriptor accessors work.
     */
    public static HttpServiceAdapter empty() {
        return new HttpServiceAdapter(null, new HttpServiceDescriptor());
    }

    private HttpServiceAdapter(HttpConfiguration configuration, HttpServiceDescriptor descriptor) {
        this.configuration = configuration;
        this.descriptor = descriptor;
    }

    public HttpServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean getHttpAllowed() {
        return descriptor.getHttpAllowed();
    }

    public void setHttpAllowed(boolean allowed) {
        descriptor.setHttpAllowed(allowed);
    }

    public boolean getHttpsAllowed() {
        return descriptor.getHttpsAllowed();
    }

    public void setHttpsAllowed(boolean allowed) {
        descriptor.setHttpsAllowed(allowed);
    }

    public String getRedirectionUrl() {
        return configuration.getRedirectionUrl();
    }

    public boolean getShowLoginInfo() {
        return configuration.getShowLoginInfo();
    }

    public boolean getShowAccountLink() {
        return configuration.getShowAccountLink();
    }

    public boolean getShowButtonsShortcuts() {
        return configuration.getShowButtonsShortcuts();
    }

    public long getConnectionTimeout() {
        return configuration.getConnectionTimeout();
    }

    /**
     * Builds a map keyed by each language entry's tag; when two entries share a tag, the later
     * entry replaces the earlier one. When AbstractServiceHandler.shortCircuit is set, the loop
     * stops after the first entry.
     */
    public Map getLanguages() {
        final boolean d = AbstractServiceHandler.shortCircuit;
        Map languages = new HashMap();
        TaggedProperties[] tagged = configuration.getLanguages();
        for (int i = 0; i < tagged.length; i++) {
            TaggedProperties current = tagged[i];
            languages.put(current.getTag(), current);
if (d) break;
        }
        return languages;
    }

    public Map getIcons() {
        // Each call builds a new map with one entry, pairing iconKey with the configuration's logo
        // bytes.
        Map icons = new HashMap();
        icons.put(iconKey, configuration.getLogoBytes());
        return icons;
    }

    public AutoLogoutTimeout getAutoLogoutTimeout() {
        return configuration.getAutoLogoutTimeout();
    }

    public boolean getShowTransferType() {
        return configuration.getShowTransferType();
    }

    /**
     * Only a one-character input has its character XORed with a fixed value; empty or longer input
     * is returned unchanged as a char array.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    // Reverses the per-position XOR encoding of a string constant.
    private static String decode(char[] chars) {
        // The array is changed in place. Each character is XORed with a key picked by its position
        // modulo 5, so the five switch constants repeat every five characters; for example,
        // position 7 gives 7 % 5 = 2 and uses the case-2 key.
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = buffer;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 126;
                    break;
            }
            target[index] = (char) (c ^ key);
        }
        // Interning lets equal results share one String instance.
        return new String(buffer).intern();
    }
}
