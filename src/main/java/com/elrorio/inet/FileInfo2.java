/*
 * Holds the properties of one file: a name fixed at construction plus optional size, dates,
 * permissions, owner, group, access flags, path and description, and a map of free-form string
 * attributes. Setters store values as given except access, and getters return the stored
 * references except for access and the attribute map.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Container for properties describing a file.
 *
 * <p>The name property is the only non-nullable property. The access
 * property and the attribute map are copied on the way in and out.</p>
 */

public final class FileInfo2 {

    public FileInfo2(String name) {
        Assert.notNull(name);
        this.name = name;
        // Starts empty, so getAttribute returns null for any key never set.
        this.attributes = new HashMap();
    }

    public String getName() {
        return name;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Date getCreated() {
        return created;
    }

    /**
     * The Date is kept by reference, so later changes to the caller's Date show through
     * getCreated; modified behaves the same way.
     */
    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public Tag getPermissions() {
        return permissions;
    }

    public void setPermissions(Tag permissions) {
        this.permissions = permissions;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public OptionFlags2 getAccess() {
        return access != null ? new OptionFlags2(access) : null;
    }

    public void setAccess(OptionFlags2 access) {
        this.access = (access != null ? new OptionFlags2(access) : null);
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Values reach the map only through setAttribute, which takes Strings, so this cast cannot
     * fail.
     */
    public String getAttribute(String key) {
        return (String) attributes.get(key);
    }

    /**
     * Setting an existing key replaces its value; HashMap accepts null keys and values.
     */
    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public Map getAttributes() {
        return new HashMap(attributes);
    }

    private String name;
    private Long size;
    private Date created;
    private Date modified;
    private Tag permissions;
    private String owner;
    private String group;
    private OptionFlags2 access;
    private String description;
    private String path;
    private Map attributes;
}
