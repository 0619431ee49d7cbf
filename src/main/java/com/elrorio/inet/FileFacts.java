package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The facts of one entry of a machine listing: its path name, the standard facts and any other
 * facts by name.
 */
public final class FileFacts {

    private final String pathname;
    private Long size;
    private Date modified;
    private Date created;
    private Tag type;
    private String name;
    private OptionFlags2 perm;
    private String unique;
    private String lang;
    private String extra;
    private final Map facts = new LinkedHashMap();

    public FileFacts(String pathname) {
        Assert.notNull(pathname);
        this.pathname = pathname;
    }

    public String getPathname() {
        return pathname;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Tag getType() {
        return type;
    }

    public void setType(Tag type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public OptionFlags2 getPerm() {
        return perm;
    }

    public void setPerm(OptionFlags2 perm) {
        this.perm = perm;
    }

    public String getUnique() {
        return unique;
    }

    public void setUnique(String unique) {
        this.unique = unique;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Map getFacts() {
        return facts;
    }

    public void setFact(String key, String value) {
        facts.put(key, value);
    }
}
