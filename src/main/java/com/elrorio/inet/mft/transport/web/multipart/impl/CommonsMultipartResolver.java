/*
 * Resolves a multipart request with Commons FileUpload. It first copies the parameters the
 * container already knows. It then parses the body through a factory whose items report written
 * bytes to a FileUploadListener, sorting each parsed item into the parameter map (form fields) or
 * the file map (uploads). Repeated field names accumulate into arrays in arrival order. Both maps
 * go into a DefaultMultipartHttpServletRequest, and the files stay on disk or in memory until
 * cleanupMultipart deletes them.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.multipart.DefaultMultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.FileUploadListener;
import com.elrorio.inet.mft.transport.web.multipart.MultipartException;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class CommonsMultipartResolver extends AbstractMultipartResolver {


    private static final String parseErrorPrefix = xorDecode(toXorChars(""));

    public MultipartHttpServletRequest resolveMultipart(HttpServletRequest servletRequest) throws MultipartException {

        Map parameters = new HashMap();
        Map multipartFiles = new HashMap();

        // Container-known parameters, such as those from the query string, go in first, so body
        // form fields with the same name are appended after them.
        populateParameters(parameters, servletRequest);

        FileUploadListener listener = new FileUploadListener(new RequestContext(servletRequest));
        // Every item this factory creates writes through a MonitoredOutputStream tied to this one
        // listener, so bytes from all uploads in the request add to the same counter.
        DiskFileItemFactory fileItemFactory = new MonitoredDiskFileItemFactory(listener);
        // A null directory here leaves the factory on the system temporary directory, which
        // DiskFileItemFactory uses by default.
        fileItemFactory.setRepository(uploadTempDir);

        ServletFileUpload upload = new ServletFileUpload(fileItemFactory);
        upload.setSizeMax(maxUploadSize);

        try {
            // parseRequest reads the whole body and stores every part before the loop starts; a
            // body over the size limit fails here with a FileUploadException.
            for (Iterator it = upload.parseRequest(servletRequest).iterator(); it.hasNext(); ) {
                FileItem fileItem = (FileItem) it.next();
                String fieldName = fileItem.getFieldName();
                if (fileItem.isFormField()) {
                    putParameterValues(parameters, fieldName, fileItem.getString());
                } else {
                    putFileValues(multipartFiles, fieldName, new CommonsMultipartFile(fileItem));
                }
            }
        } catch (FileUploadException e) {
            // Only the cause's message is kept, appended to a fixed prefix.
            throw new MultipartException(parseErrorPrefix + e.getMessage());
        }

        return new DefaultMultipartHttpServletRequest(servletRequest, parameters, multipartFiles);
    }

    private void populateParameters(Map parameters, HttpServletRequest servletRequest) {
        for (Enumeration e = servletRequest.getParameterNames(); e.hasMoreElements(); ) {
            String name = (String) e.nextElement();
            parameters.put(name, servletRequest.getParameterValues(name));
        }
    }

    private synchronized void putParameterValues(Map parameters, String name, String value) {
        // Arrays grow by one copy per value: if "tag" already maps to {"a"} and "b" arrives, it
        // becomes {"a","b"}. A new name starts a one-element array.
        String[] values = (String[]) parameters.get(name);
        if (values != null) {
            String[] newValues = new String[values.length + 1];
            System.arraycopy(values, 0, newValues, 0, values.length);
            newValues[values.length] = value;
            parameters.put(name, newValues);
        } else {
            parameters.put(name, new String[]{value});
        }
    }

    private synchronized void putFileValues(Map parameters, String name, MultipartFile value) {
        // Same growth rule as putParameterValues, applied to arrays of files.
        MultipartFile[] values = (MultipartFile[]) parameters.get(name);
        if (values != null) {
            MultipartFile[] newValues = new MultipartFile[values.length + 1];
            System.arraycopy(values, 0, newValues, 0, values.length);
            newValues[values.length] = value;
            parameters.put(name, newValues);
        } else {
            parameters.put(name, new MultipartFile[]{value});
        }
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x33;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // Each character is XORed with a key chosen by its position modulo 5, and the decoded
        // result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
