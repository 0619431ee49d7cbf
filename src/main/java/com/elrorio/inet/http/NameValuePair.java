/*
 * Holds a mutable name and value plus a secure flag, which is false unless the three-argument
 * constructor or setSecure sets it.
 */
package com.elrorio.inet.http;

import java.io.Serializable;

/**
 * Name Value Pair
 *
 */
public class NameValuePair implements Serializable {

    private String name;

    private String value;

    private boolean secure = false;

    public NameValuePair(String nm, String val) {
        name = nm;
        value = val;
    }

    public NameValuePair(String nm, String val, boolean secureProtocol) {
        this(nm, val);
        secure = secureProtocol;
    }

    public void setName(String nm) {
        name = nm;
    }

    public void setValue(String newValue) {
        value = newValue;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Name and value are compared exactly and case-sensitively; the secure flag plays no part, so
     * pairs that differ only in that flag are equal, and any argument of another type gives false.
     */
    public boolean equals(Object p) {
        if ((p instanceof NameValuePair)) {
            NameValuePair pair = (NameValuePair)p;

            if (pair.getName().equals(name) && pair.getValue().equals(value)) {
                return true;
            }
        }

        return false;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }
}
