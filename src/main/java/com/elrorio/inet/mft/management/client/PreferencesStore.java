/*
 * Saves and loads a user's theme and language as a properties file at an absolute path fixed at
 * construction. save writes the theme name and the locale's language code under two keys. load
 * reads them back, resolves the theme name against the theme list given at construction through
 * findTheme, and builds a Locale from the language alone. Country and variant are therefore lost
 * on a round trip.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.Assert;
import com.elrorio.util.DataProperties;
import com.elrorio.util.IOTools;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class PreferencesStore {
    private static final String propertiesComment = decode(prepare(""));

    private static final String themeKey = decode(prepare(""));

    private static final String localeKey = decode(prepare(""));

    private static final String notFoundMessage = decode(prepare(""));

    private final String path;
    private final ThemeInfo[] themes;

    public PreferencesStore(String path, ThemeInfo[] themes) {
        // Resolved against the working directory once, so later changes of working directory do
        // not move the file.
        this.path = new File(path).getAbsolutePath();
        Assert.notNull(themes);
        this.themes = themes;
    }

    public void save(UserPreferences preferences) throws IOException {
        DataProperties properties = new DataProperties();
        // If the preferences hold a null theme or locale, as after the no-argument UserPreferences
        // constructor, this line throws NullPointerException.
        properties.setProperty(themeKey, preferences.getTheme().getName());
        // getLanguage drops country and variant, so a locale for English in Canada is saved as its
        // language code only.
        properties.setProperty(localeKey, preferences.getLocale().getLanguage());
        IOTools.writePropertiesFile(properties, propertiesComment, new File(path));
    }

    public UserPreferences load() throws IOException {
        DataProperties dataProperties = new DataProperties(IOTools.readPropertiesFile(new File(path)));
        UserPreferences userPreferences = new UserPreferences();
        // An unknown theme name makes findTheme throw IOException, so load fails instead of
        // falling back to a default.
        userPreferences.setTheme(findTheme(dataProperties.getProperty(themeKey)));
        userPreferences.setLocale(new Locale(dataProperties.getProperty(localeKey)));
        return userPreferences;
    }

    public ThemeInfo findTheme(String name) throws IOException {
        // Samples the shared static flag once; when it is set, only the first theme is compared
        // before the search gives up.
        boolean suppressed = SessionEvent.suppressed;
        for (int i = 0, c = themes.length; i < c; ++i) {
            // The match ignores case and returns the first matching theme in array order; a null
            // name matches nothing.
            if (themes[i].getName().equalsIgnoreCase(name)) {
                return themes[i];
            }
            if (suppressed) {
                break;
            }
        }
        // Also reached when the theme array is empty.
        throw new IOException(notFoundMessage);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a single-character input gets this extra XOR before decode.
        if (chars.length == 1) {
            chars[0] ^= 0x48;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value key.
    private static String decode(char[] cs) {
        // XORs each char in place with a key chosen by index modulo 5, then interns the result.
        for (int index = 0; index < cs.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 72;
                    break;
            }
            cs[index] = (char) (cs[index] ^ key);
        }
        return new String(cs).intern();
    }

}
