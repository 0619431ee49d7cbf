/*
 * Looks up localized objects, strings and string arrays in a named resource bundle for the locale
 * held by the instance, and fills message patterns with arguments through MessageFormat. Each
 * lookup calls ResourceBundle.getBundle again with the current locale and bundle name, so a change
 * made through either setter applies from the next lookup on.
 */
package com.elrorio.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <code>Resources</code> wraps <code>java.util.ResourceBundle</code>. It
 * simplifies thread safe access to resource files.
 */
public class Resources
{
    private Locale locale;
    private String bundleName;

    public Resources(Locale locale, String bundleName)
    {
        setLocale(locale);
        setBundleName(bundleName);
    }

    public Resources(String bundleName)
    {
        // The default locale is read once, here, so later changes to the JVM default do not affect
        // this instance.
        this(Locale.getDefault(), bundleName);
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void setLocale(Locale locale)
    {
        Assert.notNull(locale);
        this.locale = locale;
    }

    public String getBundleName()
    {
        return bundleName;
    }

    public void setBundleName(String bundleName)
    {
        // Assert.isValidString does the check before the name is stored, so a rejected name leaves
        // the old one in place.
        Assert.isValidString(bundleName);
        this.bundleName = bundleName;
    }

    public Object getObject(String key)
    {
        return ResourceBundle.getBundle(bundleName, locale).getObject(key);
    }

    public String getString(String key)
    {
        // A key missing from the bundle and its parents makes ResourceBundle throw
        // MissingResourceException.
        return ResourceBundle.getBundle(bundleName, locale).getString(key);
    }

    public String getString(String key, Object[] arguments)
    {
        // The stored text is treated as a MessageFormat pattern, for example "Total: {0}" with
        // arguments {5} gives "Total: 5".
        return new MessageFormat(getString(key)).format(arguments);
    }

    public String getString(String key, Object argument)
    {
        return getString(key, new Object[] { argument });
    }

    public String getString(String key, Object argument1, Object argument2)
    {
        return getString(key, new Object[] { argument1, argument2 });
    }

    public String getString(String key, Object argument1, Object argument2, Object argument3)
    {
        return getString(key, new Object[] { argument1, argument2, argument3 });
    }

    public String[] getStringArray(String key)
    {
        return ResourceBundle.getBundle(bundleName, locale).getStringArray(key);
    }
}
