/*
 * Wraps a servlet request so that form fields and uploaded files parsed from a multipart body are
 * served through the usual parameter methods, plus file lookups by field name. Each field maps to
 * an array: String[] for parameters and MultipartFile[] for files. The single-value getters return
 * the first element of that array. Both maps are fixed at construction and exposed read-only.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class DefaultMultipartHttpServletRequest extends HttpServletRequestWrapper implements MultipartHttpServletRequest {

    private Map parameters;
    private Map multipartFiles;

    public DefaultMultipartHttpServletRequest(HttpServletRequest request, Map parameters, Map multipartFiles) {
        super(request);
        // These are read-only views, not copies, so later changes to the maps the caller passed in
        // would still show through.
        this.parameters = Collections.unmodifiableMap(parameters);
        this.multipartFiles = Collections.unmodifiableMap(multipartFiles);
    }

    public String getParameter(String name) {
        String[] values = getParameterValues(name);
        // Returns null when the name is absent or maps to an empty array; otherwise the first
        // value, so {"a","b"} gives "a".
        return (values != null && values.length > 0 ? values[0] : null);
    }

    public Map getParameterMap() {
        return Collections.unmodifiableMap(parameters);
    }

    public Enumeration getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    public String[] getParameterValues(String name) {
        return (String[]) parameters.get(name);
    }

    public Iterator getFieldNames() {
        return multipartFiles.keySet().iterator();
    }

    public MultipartFile getFile(String name) {
        MultipartFile[] values = getFileValues(name);
        return (values != null && values.length > 0 ? values[0] : null);
    }

    public MultipartFile[] getFileValues(String name) {
        return (MultipartFile[]) multipartFiles.get(name);
    }

    public Map getFileMap() {
        // A fresh map is built on every call; it holds the same array instances as the internal
        // map, not copies of them.
        Map fileMap = new HashMap();
        for (Iterator it = getFieldNames(); it.hasNext(); ) {
            String fieldName = (String) it.next();
            fileMap.put(fieldName, getFileValues(fieldName));
        }
        return Collections.unmodifiableMap(fileMap);
    }
}
