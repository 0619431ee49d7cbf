/*
 * Adapts a Commons FileUpload FileItem to the MultipartFile interface. The size is recorded once
 * at construction. Content reads first check that the data is still available, and throw
 * IllegalStateException with a fixed message if it is not. Missing content from the item becomes
 * an empty byte array or empty stream instead of null. delete passes straight to the item and
 * discards its data.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.io.FilenameUtils;

public class CommonsMultipartFile implements MultipartFile, Serializable {

    private FileItem fileItem;
    /**
     * This size is captured when the wrapper is built, so getSize and isEmpty keep reporting it
     * even after the item's data has been deleted.
     */
    private long size;
    private static final String unavailableMessage = xorDecode(toXorChars(""));


    public CommonsMultipartFile(FileItem fileItem) {
        Assert.notNull(fileItem);
        this.fileItem = fileItem;
        this.size = this.fileItem.getSize();
    }

    public String getName() {
        // Strips any directory part the client sent, with either separator style: "C:\dir\a.txt"
        // and "/tmp/a.txt" both give "a.txt".
        return FilenameUtils.getName(fileItem.getName());
    }

    public String getFieldName() {
        return fileItem.getFieldName();
    }

    public long getSize() {
        return size;
    }

    public boolean isEmpty() {
        return getSize() == 0;
    }

    public String getContentType() {
        return fileItem.getContentType();
    }

    public byte[] getBytes() throws IOException {
        assertAvailable();
        byte[] rawBytes = fileItem.get();
        return rawBytes != null ? rawBytes : new byte[0];
    }

    public InputStream getInputStream() throws IOException {
        assertAvailable();
        InputStream inputStream = fileItem.getInputStream();
        return inputStream != null ? inputStream : new ByteArrayInputStream(new byte[0]);
    }

    public void delete() {
        fileItem.delete();
    }

    private boolean isAvailable() {
        // In-memory data cannot have gone away. A disk-backed item is available while its store
        // file exists. Any other FileItem is treated as available only while its current size
        // still equals the size seen at construction.
        if (fileItem.isInMemory()) {
            return true;
        }
        if (fileItem instanceof DiskFileItem) {
            return ((DiskFileItem) fileItem).getStoreLocation().exists();
        }
        return (fileItem.getSize() == size);
    }

    private void assertAvailable() {
        if (!isAvailable()) {
            throw new IllegalStateException(unavailableMessage);
        }
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // Each character is XORed with a key picked by its index modulo 5, and the decoded result
        // is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
