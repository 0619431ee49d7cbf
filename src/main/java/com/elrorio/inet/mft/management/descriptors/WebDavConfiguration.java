/*
 * Holds WebDAV service settings: an array of per-language TaggedProperties, a logo held in a
 * ByteArrayShell, three display flags and a redirection URL. The full and copy constructors go
 * through the setters, which reject a null languages array, logo or URL. The no-argument
 * constructor leaves those unset and turns two flags on instead. correctLanguages changes the
 * stored language tables in place, filling them from a defaults table.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Difference;
import com.elrorio.util.collections.ObjectEqualityCriterion;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.List;
import java.util.Set;

public class WebDavConfiguration implements Configuration {

    public static final String LOGO_PIC = decode(toCharBuffer(""));
    private TaggedProperties[] languages;
    private ByteArrayShell logo;
    private boolean appletAllowed;
    private String redirectionUrl;
    private boolean showLoginInfo;
    private boolean showAccountLink;

    /**
     * Every object argument must be non-null. The boolean flags are stored as given.
     */
    public WebDavConfiguration(TaggedProperties[] languages, ByteArrayShell logo, boolean appletAllowed, String redirectionUrl, boolean showLoginInfo, boolean showAccountLink) {
        setLanguages(languages);
        setLogo(logo);
        setAppletAllowed(appletAllowed);
        setRedirectionUrl(redirectionUrl);
        setShowLoginInfo(showLoginInfo);
        setShowAccountLink(showAccountLink);
    }

    /**
     * Copies through the getters, so the languages array and the logo object are shared with the
     * original rather than duplicated.
     */
    public WebDavConfiguration(WebDavConfiguration original) {
        this(original.getLanguages(), original.getLogo(), original.getAppletAllowed(), original.getRedirectionUrl(),
                original.getShowLoginInfo(), original.getShowAccountLink());
    }

    /**
     * appletAllowed and showLoginInfo start true. showAccountLink stays false, and the object
     * fields stay null until set.
     */
    public WebDavConfiguration() {
        this.appletAllowed = true;
        this.showLoginInfo = true;
    }

    public TaggedProperties[] getLanguages() {
        return languages != null ? languages : new TaggedProperties[0];
    }

    public void setLanguages(TaggedProperties[] languages) {
        Assert.notNull(languages);
        this.languages = languages;
    }

    /**
     * Unlike the other getters, this returns null when no logo is set. getLogoBytes gives an empty
     * array in that case.
     */
    public ByteArrayShell getLogo() {
        return logo;
    }

    public byte[] getLogoBytes() {
        return logo != null ? logo.toByteArray() : new byte[0];
    }

    public void setLogo(ByteArrayShell logo) {
        Assert.notNull(logo);
        this.logo = logo;
    }

    public boolean getAppletAllowed() {
        return appletAllowed;
    }

    public void setAppletAllowed(boolean appletAllowed) {
        this.appletAllowed = appletAllowed;
    }

    public String getRedirectionUrl() {
        return redirectionUrl != null ? redirectionUrl : "";
    }

    public void setRedirectionUrl(String redirectionUrl) {
        Assert.notNull(redirectionUrl);
        this.redirectionUrl = redirectionUrl;
    }

    public boolean getShowLoginInfo() {
        return showLoginInfo;
    }

    public void setShowLoginInfo(boolean showLoginInfo) {
        this.showLoginInfo = showLoginInfo;
    }

    public boolean getShowAccountLink() {
        return showAccountLink;
    }

    public void setShowAccountLink(boolean showAccountLink) {
        this.showAccountLink = showAccountLink;
    }

    /**
     * For each language, Difference with ObjectEqualityCriterion is run on the defaults key set
     * and that language's key set. Each key in the result gets the defaults value put into that
     * language. Example: with a result of [title], every language gains title with the default
     * text. Reads the languages field directly, so it must be set beforehand.
     */
    public void correctLanguages(TaggedProperties defaults) {
        Set allKeys = defaults.keySet();
        for (int i = 0; i < languages.length; i++) {
            TaggedProperties language = languages[i];
            Set languageKeys = language.keySet();
            List difference = new Difference(new ObjectEqualityCriterion()).find(allKeys, languageKeys);
            int differenceCount = difference.size();
            for (int j = 0; j < differenceCount; j++) {
                Object key = difference.get(j);
                // put replaces any value the language already held under a listed key.
                language.put(key, defaults.get(key));
            }
        }
    }

    /**
     * Same preparation as the other descriptor classes, with this class's own XOR value for
     * one-character literals.
     */
    private static char[] toCharBuffer(String string) {
        char[] input = string.toCharArray();
        if (input.length == 1) {
            input[0] ^= 0x40;
        }
        return input;
    }

    // XORs each character with a five-byte repeating key
    private static String decode(char[] input) {
        for (int i = 0, len = input.length; i < len; i++) {
            input[i] = (char) (input[i] ^ (i % 5 == 0 ? 0x79 : i % 5 == 1 ? 0x38 : i % 5 == 2 ? 0x4A : i % 5 == 3 ? 0x55 : 0x40));
        }
        return new String(input).intern();
    }
}
