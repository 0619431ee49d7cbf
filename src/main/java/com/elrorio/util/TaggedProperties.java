package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * A <code>TaggedProperties</code> wraps <code>java.util.Properties</code> and
 * associates a tag to them. The tag can be used to uniquely identify a set of
 * properties, such as locale semantics.<br>
 * <i>Example</i>: Suppose you have a language combo box, and associate to each
 * item a set of properties. Each set has a corresponding tag stored in
 * properties so you know which set to use when changing an application's
 * language.
 */
public class TaggedProperties extends Properties
{
    private String tag;

    /**
     * Constructs a new <code>TaggedProperties</code> with the specified tag for
     * identification purposes and the targeted properties.
     * @param tag uniquely identifies the given properties.
     * @param properties the set of properties.
     */
    public TaggedProperties(String tag, Properties properties)
    {
        setTag(tag);
        putAll(properties);
    }

    /**
     * Constructs a new <code>TaggedProperties</code> with an empty tag and a
     * set of properties.
     */
    public TaggedProperties()
    {
        this("", new Properties());
    }

    /**
     * Constructs a new <code>TaggedProperties</code> with the specified tag and
     * a set of properties.
     * @param tag uniquely identifies the given properties.
     */
    public TaggedProperties(String tag)
    {
        this(tag, new Properties());
    }

    /**
     * Constructs a new <code>TaggedProperties</code> to associate the specified
     * resource bundle and tag it with the given resource bundle's locale
     * language.
     * @param bundle the resource bundle to be associated with this set of
     *            properties.
     */
    public TaggedProperties(ResourceBundle bundle)
    {
        this(bundle.getLocale().getLanguage());
        for (Enumeration e = bundle.getKeys(); e.hasMoreElements();)
        {
            String key = (String)e.nextElement();
            setProperty(key, bundle.getString(key));
        }
    }

    /**
     * Constructs a new <code>TaggedProperties</code> from the specified set of
     * properties.
     * @param properties a set of properties.
     */
    public TaggedProperties(TaggedProperties properties)
    {
        this(properties.tag, properties);
    }

    /**
     * Returns this set of properties's tag.
     * @return the tag uniquely identifying this set of properties.
     */
    public String getTag()
    {
        return tag;
    }

    /**
     * Sets the tag to uniquely identify this set of properties
     * @param tag the tag used for identification purposes.
     */
    public void setTag(String tag)
    {
        Assert.notNull(tag);
        this.tag = tag;
    }

    /**
     * Sets this set of properties' default set of properties.
     * @param properties this set of properties's default set of properties.
     */
    public void setDefaults(Properties properties)
    {
        defaults = properties;
    }

    /**
     * Returns an ordered enumeration of keys for this set of properties.
     * @see java.util.Collections#sort(List)
     */
    public Enumeration keys()
    {
        ArrayList list = Collections.list(super.keys());
        Collections.sort(list);
        return Collections.enumeration(list);
    }

    /**
     * Returns a new resource bundle backed-up by this set of properties.
     * @return a resource bundle backed by the properties represented in this
     *         set of properties.
     */
    public ResourceBundle asResourceBundle()
    {
        return new PropertiesResourceBundle(this);
    }

    /**
     * Returns <code>true</code> iff this set of properties is equal to the
     * <code>obj</code> set of properties.
     * @param obj the set of properties against which to check for equality.
     * @return <code>true</code> if this set of properties is equal,
     *         <code>false</code> otherwise.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        if (!super.equals(obj))
            return false;
        final TaggedProperties taggedProperties = (TaggedProperties)obj;
        return tag.equals(taggedProperties.tag);
    }

    /**
     * Returns the hash code of this properties
     * @return this properties hash code.
     */
    public int hashCode()
    {
        return 31 * super.hashCode() + tag.hashCode();
    }

    /**
     * Returns a String representation of this properties
     * @return the tag uniquely identifying this properties.
     */
    public String toString()
    {
        return tag;
    }

    /**
     * <code>TagComparator</code> compares tagged properties by tags. A tag is a
     * string.
     */
    public static final class TagComparator implements Comparator
    {
        /**
         * Compares two objects of type <code>TaggedProperties</code>.
         * @param obj1 the first properties object.
         * @param obj2 the second properties object.
         * @return a negative value indicates that obj1 is "less than" obj2,
         *         zero indicates obj1 is "equal to" obj2, and a positive value
         *         indicates obj1 is "greater" than obj2.
         */
        public int compare(Object obj1, Object obj2)
        {
            TaggedProperties props1 = (TaggedProperties)obj1;
            TaggedProperties props2 = (TaggedProperties)obj2;
            return props1.tag.compareTo(props2.tag);
        }
    }
}
