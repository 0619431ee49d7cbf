/*
 * Lets the WebDAV service read and write its settings through one object backed by a
 * WebDavServiceDescriptor and a WebDavConfiguration. The HTTP and HTTPS flags read and write
 * through to the descriptor. The applet, redirection, login-info and account-link values,
 * languages and icons are read from the configuration. Instances come from of, which requires both
 * parts, or from createEmpty, which pairs a fresh descriptor with no configuration.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.transport.web.storage.WebDavService;
import com.elrorio.inet.mft.transport.web.storage.WebDavService$Importer;
import com.elrorio.inet.mft.transport.web.storage.WebDavService$Exporter;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import java.util.HashMap;
import java.util.Map;

final class WebDavConfigurationAdapter implements WebDavService$Importer, WebDavService$Exporter {

    private final WebDavConfiguration configuration;
    private final WebDavServiceDescriptor descriptor;

    /**
     * Both arguments are checked for null here, since the private constructor accepts null.
     */
    public static WebDavConfigurationAdapter of(WebDavConfiguration configuration,
        WebDavServiceDescriptor descriptor) {

        Assert.notNull(configuration);
        Assert.notNull(descriptor);
        return new WebDavConfigurationAdapter(configuration, descriptor );
    }

    /**
     * Configuration is null on this instance, so only the descriptor-backed accessors have a
     * source.
     */
    public static WebDavConfigurationAdapter createEmpty() {
        return new WebDavConfigurationAdapter(null, new WebDavServiceDescriptor());
    }

    private WebDavConfigurationAdapter(WebDavConfiguration configuration,
        WebDavServiceDescriptor descriptor) {

        this.configuration = configuration;
        this.descriptor = descriptor;
    }

    public WebDavServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean getHttpAllowed() {
        return descriptor.getHttpAllowed();
    }

    public void setHttpAllowed(boolean httpAllowed) {
        descriptor.setHttpAllowed(httpAllowed);
    }

    public boolean getHttpsAllowed() {
        return descriptor.getHttpsAllowed();
    }

    public void setHttpsAllowed(boolean httpsAllowed) {
        descriptor.setHttpsAllowed(httpsAllowed);
    }

    public boolean getAppletAllowed() {
        return configuration.getAppletAllowed();
    }

    public void setAppletAllowed(boolean appletAllowed) {
        // not implemented
    }

    public String getRedirectionUrl() {
        return configuration.getRedirectionUrl();
    }

    public void setRedirectionUrl(String redirectionUrl) {
        // not implemented
    }

    public boolean getShowLoginInfo() {
        return configuration.getShowLoginInfo();
    }

    public void setShowLoginInfo(boolean showLoginInfo) {
        // not implemented
    }

    public boolean getShowAccountLink() {
        return configuration.getShowAccountLink();
    }

    public void setShowAccountLink(boolean showAccountLink) {
        // not implemented
    }

    /**
     * Entries are keyed by tag, so a repeated tag keeps the later entry. For example, tags en, de,
     * en give two keys, with the second en entry stored. With AbstractServiceHandler.shortCircuit
     * set, only the first entry is added.
     */
    public Map getLanguages() {
        Map result = new HashMap();
        TaggedProperties[] languages = configuration.getLanguages();
        int languagesLength = languages.length;
        for (int i = 0; i < languagesLength; i++) {
            TaggedProperties lang = languages[i];
            result.put(lang.getTag(), lang);
            if(AbstractServiceHandler.shortCircuit) {
                break;
            }
        }
        return result;
    }

    /**
     * Holds just the configuration's logo bytes, under a fixed key from iconKey.
     */
    public Map getIcons() {
        Map result = new HashMap();
        result.put(iconKey, configuration.getLogoBytes());
        return result;
    }

    /**
     * Computed once at class initialisation by the same two-step decode used in the handlers.
     */
    private static final java.lang.String iconKey = decodeString(decodeChars(""));

    // Masks the first character of very short strings.
    private static char[] decodeChars(String src) {
        char[] dst = src.toCharArray();
        if (dst.length == 1) {
            // Exactly one character gets this extra XOR.
            dst[0] ^= 10;
        }
        return dst;
    }

    // XORs each character with a five-value repeating key.
    private static String decodeString(char[] dst) {
        for (int l = dst.length, i = 0; i < l; i++) {
            // The key value is picked by i % 5 and the array is changed in place.
            dst[i] = (char) (dst[i] ^ (char) (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 10 : 48 : 76 : 33 : 23));
        }
        return new String(dst).intern();
    }
}
