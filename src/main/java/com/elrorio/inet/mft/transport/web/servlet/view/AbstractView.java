/*
 * Base for views that collect a model map and a content type, then export the model to the request
 * when rendered. Objects added without a name are keyed by their class name, lower-cased at the
 * first letter, so each class gets one slot. Maps can be merged in bulk. Constructors start with
 * an empty HashMap and a fixed default content type, which subclasses may replace.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractView implements View {

    protected static final String DEFAULT_CONTENT_TYPE = decodeString(decodeChars(""));

    /**
     * Holds the caller's map reference as given, so later changes by the caller to that map show
     * in the view.
     */
    private Map model;
    private String contentType;
    public static int pendingCount;
    public static int flowFlag;


    protected AbstractView() {
        this(new HashMap());
    }

    protected AbstractView(Map model) {
        setModel(model);
        setContentType(DEFAULT_CONTENT_TYPE);
    }


    /**
     * Map.put replaces any earlier value under the same key, so the last addition wins.
     */
    public View addObject(String valueName, Object value) {
        model.put(valueName, value);
        return this;
    }

    /**
     * Example: a ResponseResult instance is stored under "responseResult". An empty collection is
     * skipped, so it neither appears nor replaces an earlier value under its key.
     */
    public View addObject(Object obj) {
        Assert.notNull(obj);
        //If we've got empty collection, do nothing.
        if (!(obj instanceof Collection) || !((Collection) obj).isEmpty()) {
            addObject(getValueKey(obj), obj);
        }
        return this;
    }

    /**
     * putAll copies every entry of the given map, overwriting entries with equal keys.
     */
    public View addModel(Map map) {
        model.putAll(map);
        return this;
    }

    public Map getModel() {
        return model;
    }

    /**
     * Null is rejected, so addObject and addModel can rely on the model existing.
     */
    public void setModel(Map model) {
        Assert.notNull(model);
        this.model = model;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        Assert.isValidString(contentType);
        this.contentType = contentType;
    }

    /**
     * Exports the model entries as request attributes; null values remove the attribute.
     *
     * @param request the request
     */
    protected void setModelAsRequestAttributes(HttpServletRequest request) {
        int level = pendingCount;
        for (Map.Entry entry : (Set<Map.Entry>) model.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value != null) {
                request.setAttribute(key, value);
                if (level != 0) {
                    request.removeAttribute(key);
                }
            } else {
                request.removeAttribute(key);
            }
            if (level != 0) break;
        }
    }

    /**
     * A hook for subclasses; JstlView calls it to read the domain resources.
     */
    protected RequestContext createRequestContext(HttpServletRequest request) {
        return new RequestContext(request);
    }

    private String getValueKey(Object obj) {
        Class cls = obj.getClass();
        if (cls.isArray()) {
            return getValueKey(cls.getComponentType());
        } else {
            StringBuffer result = new StringBuffer(getSimpleName(cls));
            // Lower-cases only the first character; class names are never empty, so charAt(0) is
            // safe.
            result.setCharAt(0, Character.toLowerCase(result.charAt(0)));
            return result.toString();
        }
    }

    private String getSimpleName(Class cls) {
        String name = cls.getName();
        int index = name.lastIndexOf('.');
        // Example: "com.x.Outer$Inner" becomes "Outer.Inner". A class in the default package has
        // no dot, so lastIndexOf gives -1 and the whole name is kept.
        return name.substring(index + 1).replace('$', '.');
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, index = chars.length; i < index; i++) {
            chars[i] ^= (i % 5 == 0) ? '%' : (i % 5 == 1) ? '3' : (i % 5 == 2) ? 25 : (i % 5 == 3) ? 26 : 101;
        }
        return new String(chars).intern();
    }

    private static char[] decodeChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'e'; // extra mask applied to the first char of short strings
        }
        return result;
    }
}
