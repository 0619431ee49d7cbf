/*
 * Holds the settings of the web interface: localized string tables, logo picture, auto-logout
 * timeout, redirection URL, several display flags and a connection timeout in milliseconds. The
 * no-arg constructor turns every display flag on and uses DEFAULT_TIMEOUT, leaving languages,
 * logo, redirection URL and auto-logout null. The value constructor goes through the setters, so
 * languages, logo and redirection URL must be non-null and the timeout must be above zero.
 * correctLanguages fills in missing keys in each stored language from a default language, changing
 * those tables in place.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Difference;
import com.elrorio.util.collections.ObjectEqualityCriterion;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.List;
import java.util.Set;

public class HttpConfiguration implements Configuration {
    /**
     * 600000 milliseconds is ten minutes.
     */
    public static final int DEFAULT_TIMEOUT = 600000;

    /**
     * Public constant that no code in this class reads.
     */
    public static final String LOGO_PIC;
    static {
        LOGO_PIC = decode(toCharBuffer(""));
    }

    /**
     * Stored by reference; correctLanguages changes these tables in place.
     */
    private TaggedProperties[] languages;

    private ByteArrayShell logo;

    private AutoLogoutTimeout autoLogoutTimeout;

    private boolean showButtonsShortcuts;

    private String redirectionUrl;

    private boolean showLoginInfo;

    private boolean showAccountLink;

    private long connectionTimeout;

    private boolean showTransferType;

    /**
     * Message handed to Assert by setConnectionTimeout.
     */
    private static final String timeoutAssertMessage =
            decode(toCharBuffer(""));

    /**
     * Constructs a new configuration instance.
     * @param languages localized strings.
     * @param logo the logo picture.
     * @param autoLogoutTimeout the timeout value, if enabled.
     * @param showButtonsShortcuts a flag indicating whether to show short-cut buttons in the UI
     * @param redirectionUrl a redirection URL.
     * @param showLoginInfo Show login information
     * @param showAccountLink true if the account link must be shown.
     * @param connectionTimeout connection timeout (ms)
     * @param showTransferType true to show the Transfer Type selection.
     */
    public HttpConfiguration(TaggedProperties[] languages, ByteArrayShell logo,
                             AutoLogoutTimeout autoLogoutTimeout, boolean showButtonsShortcuts,
                             String redirectionUrl, boolean showLoginInfo, boolean showAccountLink,
                             long connectionTimeout, boolean showTransferType)
    {
        setLanguages(languages);
        setLogo(logo);
        setAutoLogoutTimeout(autoLogoutTimeout);
        setShowButtonsShortcuts(showButtonsShortcuts);
        setRedirectionUrl(redirectionUrl);
        setShowLoginInfo(showLoginInfo);
        setShowAccountLink(showAccountLink);
        setConnectionTimeout(connectionTimeout);
        setShowTransferType(showTransferType);
    }

    /**
     * Constructs a new instance.
     *
     * @param other the configuration to base this config off.
     */
    public HttpConfiguration(HttpConfiguration other)
    {
        // getLanguages and getRedirectionUrl substitute empty values when unset, but getLogo can
        // return null, so a source without a logo hands null to setLogo's check. The languages
        // array, its tables and the logo are shared with the source, not copied.
        this(other.getLanguages(), other.getLogo(), other.getAutoLogoutTimeout(),
            other.getShowButtonsShortcuts(), other.getRedirectionUrl(), other.getShowLoginInfo(),
                other.getShowAccountLink(), other.getConnectionTimeout(), other.getShowTransferType());
    }

    /**
     * Constructs a new instance.
     */
    public HttpConfiguration()
    {
        // Only this constructor supplies these defaults; the value constructor takes every value
        // as given.
        showButtonsShortcuts = true;
        showLoginInfo = true;
        showAccountLink = true;
        connectionTimeout = DEFAULT_TIMEOUT;
        showTransferType = true;
    }

    public TaggedProperties[] getLanguages()
    {
        // When no languages are set, each call returns a new empty array, so changes to it are not
        // kept.
        return languages != null ? languages : new TaggedProperties[0];
    }

    public void setLanguages(TaggedProperties[] languages)
    {
        Assert.notNull(languages);
        this.languages = languages;
    }

    public ByteArrayShell getLogo()
    {
        return logo;
    }

    public byte[] getLogoBytes()
    {
        // Gives an empty array instead of null when no logo is set; otherwise it uses the logo's
        // own byte conversion.
        return logo != null ? logo.toByteArray() : new byte[0];
    }

    public void setLogo(ByteArrayShell logo)
    {
        Assert.notNull(logo);
        this.logo = logo;
    }

    public AutoLogoutTimeout getAutoLogoutTimeout()
    {
        // May be null, since the setter accepts null and the no-arg constructor never sets it.
        return autoLogoutTimeout;
    }

    public void setAutoLogoutTimeout(AutoLogoutTimeout autoLogoutTimeout)
    {
        this.autoLogoutTimeout = autoLogoutTimeout;
    }

    public boolean getShowButtonsShortcuts()
    {
        return showButtonsShortcuts;
    }

    public void setShowButtonsShortcuts(boolean showButtonsShortcuts)
    {
        this.showButtonsShortcuts = showButtonsShortcuts;
    }

    public String getRedirectionUrl()
    {
        return redirectionUrl != null ? redirectionUrl : "";
    }

    public void setRedirectionUrl(String redirectionUrl)
    {
        Assert.notNull(redirectionUrl);
        this.redirectionUrl = redirectionUrl;
    }

    public boolean getShowLoginInfo()
    {
        return showLoginInfo;
    }

    public void setShowLoginInfo(boolean showLoginInfo)
    {
        this.showLoginInfo = showLoginInfo;
    }

    public boolean getShowAccountLink()
    {
        return showAccountLink;
    }

    public void setShowAccountLink(boolean showAccountLink)
    {
        this.showAccountLink = showAccountLink;
    }

    public long getConnectionTimeout()
    {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout)
    {
        // The bound is strict: 0 fails it and 1 meets it.
        Assert.greater(connectionTimeout, 0L, timeoutAssertMessage);
        this.connectionTimeout = connectionTimeout;
    }

    public boolean getShowTransferType()
    {
        return showTransferType;
    }

    public void setShowTransferType(boolean showTransferType)
    {
        this.showTransferType = showTransferType;
    }

    /**
     * Adds missing translations from a {@code defaultLanguage} to the languages stored in this config.
     * @param defaultLanguage source language.
     */
    public void correctLanguages(TaggedProperties defaultLanguage)
    {
        // Reads the languages field directly rather than through getLanguages, so on an instance
        // whose languages were never set, languages.length throws NullPointerException. A null
        // defaultLanguage also throws here.
        final Set defaultLangKeys = defaultLanguage.keySet();
        for (int i = 0; i < languages.length; i++)
        {
            TaggedProperties properties = languages[i];
            // The default language's keys are passed first and this table's keys second, and every
            // key in the returned list is copied in.
            List missing = new Difference(new ObjectEqualityCriterion()).find(defaultLangKeys, properties.keySet());
            int count = missing.size();
            for (int j = 0; j < count; j++)
            {
                Object key = missing.get(j);
                // Changes the table in place, so any configuration copied from this one also sees
                // the added entries, because the copy shares the same tables.
                properties.put(key, defaultLanguage.get(key));
            }
        }
    }


    private static char[] toCharBuffer(String other) {
        char[] selfInput = other.toCharArray();
        if (selfInput.length == 1) {
            char[] buffer = selfInput;
            // A one-character input is XORed with 17 here and then with 'E' at index 0 in decode.
            buffer[0] = (char)(buffer[0] ^ 17);
        }
        return selfInput;
    }

    // XORs each character in place with a five-value repeating key.
    private static String decode(char[] charToDecode) {
        int length = charToDecode.length;
        char[] decoded = charToDecode;
        for (int index = 0; index < length; index++) {
            char[] currentChar = decoded;
            int pos = index;
            // The key by index modulo 5 is 'E', '7', 'K', 'n', 17. For example, index 8 gives 8 %
            // 5 = 3, so it uses 'n'.
            currentChar[pos] = (char) (currentChar[pos] ^ (index % 5 != 0 ? index % 5 != 1 ? index % 5 != 2 ? index % 5 != 3 ? 17 : 'n' : 'K' : '7' : 'E'));
        }
        return new String(decoded).intern();
    }
}
