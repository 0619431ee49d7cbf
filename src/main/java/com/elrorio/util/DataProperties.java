package com.elrorio.util;

import java.util.Properties;

/**
 * Properties that also store and read numbers and booleans; a value that is missing or does not
 * parse gives the default.
 */
public class DataProperties extends Properties {

    public DataProperties() {
    }

    public DataProperties(Properties properties) {
        putAll(properties);
    }

    public void setProperty(String key, int value) {
        setProperty(key, String.valueOf(value));
    }

    public void setProperty(String key, long value) {
        setProperty(key, String.valueOf(value));
    }

    public void setProperty(String key, boolean value) {
        setProperty(key, String.valueOf(value));
    }

    public int getProperty(String key, int defaultValue) {
        String value = getProperty(key);
        if (value == null)
            return defaultValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getProperty(String key, boolean defaultValue) {
        String value = getProperty(key);
        return value != null ? Boolean.valueOf(value.trim()).booleanValue() : defaultValue;
    }
}
