/*
 * Holds a theme and locale pair: the constructors accept null, the setters reject it, and equality
 * and hashing use both fields.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;

public final class UserPreferences {
    private ThemeInfo theme;
    private Locale locale;

    public UserPreferences(ThemeInfo theme, Locale locale) {
        this.theme = theme;
        this.locale = locale;
    }

    /**
     * Leaves both fields null, so equals, hashCode or PreferencesStore.save throws
     * NullPointerException until both setters have run.
     */
    public UserPreferences() {
        this(null, null);
    }

    public ThemeInfo getTheme() {
        return theme;
    }

    public void setTheme(ThemeInfo theme) {
        Assert.notNull(theme);
        this.theme = theme;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        Assert.notNull(locale);
        this.locale = locale;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserPreferences that = (UserPreferences) o;
        // Compares both fields by value; a null field on this side throws instead of returning
        // false.
        return locale.equals(that.locale) && theme.equals(that.theme);
    }

    public int hashCode() {
        int result = theme.hashCode();
        // Combines the two hashes with a multiplier of 31, matching equals because both use the
        // same two fields.
        result = 31 * result + locale.hashCode();
        return result;
    }
}
