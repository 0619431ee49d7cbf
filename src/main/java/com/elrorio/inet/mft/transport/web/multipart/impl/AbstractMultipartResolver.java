/*
 * Holds the settings and request checks shared by multipart resolvers, leaving the parsing step,
 * resolveMultipart, to subclasses. A request counts as multipart when its content type starts with
 * a fixed prefix, compared in lower case, and its method matches a fixed name ignoring case.
 * Subclasses read maxUploadSize and uploadTempDir directly when they parse, so the setters must be
 * called before resolving. cleanupMultipart deletes the stored data of every file in a resolved
 * request.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartResolver;
import com.elrorio.util.Assert;

import java.io.File;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractMultipartResolver implements MultipartResolver {

    private static final String MULTIPART = xorDecode(toXorChars(""));
    private static final String POST_METHOD = xorDecode(toXorChars(""));
    protected long maxUploadSize;
    protected File uploadTempDir;
    private static final String uploadDirErrorPrefix = xorDecode(toXorChars(""));


    public void setMaxUploadSize(long maxUploadSize) {
        this.maxUploadSize = maxUploadSize;
    }

    public void setUploadTempDir(File uploadTempDir) {
        Assert.notNull(uploadTempDir);
        // Only an existing directory is accepted; the failure message is a fixed prefix followed
        // by the path.
        Assert.isTrue(uploadTempDir.isDirectory(), uploadDirErrorPrefix + uploadTempDir);
        this.uploadTempDir = uploadTempDir;
    }

    public boolean isMultipart(HttpServletRequest servletRequest) {
        Assert.notNull(servletRequest);
        String contentType = servletRequest.getContentType();
        // A null content type means no body type was sent and yields false. Lower-casing first
        // makes the prefix test ignore the header's letter case.
        return (contentType != null && contentType.toLowerCase().startsWith(MULTIPART) &&
                servletRequest.getMethod().equalsIgnoreCase(POST_METHOD));
    }

    public void cleanupMultipart(MultipartHttpServletRequest multipartRequest) {
        Assert.notNull(multipartRequest);
        // Each field maps to an array that may hold several files, so both the fields and the
        // files inside each array are walked; getFileMap supplies the field-to-array map.
        for (Iterator i = multipartRequest.getFileMap().values().iterator(); i.hasNext(); ) {
            MultipartFile[] multipartFiles = (MultipartFile[]) i.next();
            for (int j = 0; j < multipartFiles.length; j++) {
                multipartFiles[j].delete();
            }
        }
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so the sixth
        // character reuses the first key; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
