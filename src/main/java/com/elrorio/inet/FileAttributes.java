package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A container for file attributes and extended attributes.
 * Supported are: file size, file type, file owner ID, file permissions
 * (platform dependent), modified time and access time.
 */
public class FileAttributes {

    private static final String MODIFIED_TIME_KEY;
    private static final String SIZE_KEY;
    private static final String OWNER_KEY;
    private static final String ACCESS_TIME_KEY;
    private static final String TYPE_KEY;
    private static final String PERMISSIONS_KEY;
    private final Map attributes = new HashMap();
    private final Map extendedAttributes = new HashMap();
    private static final String[] labels;

    /**
     * Creates an instance
     * @param size file size or <code>null</code>
     * @param type file type or <code>null</code>
     * @param owner file owner ID or <code>null</code>
     * @param permissions file permissions (platform dependent) or <code>null</code>
     * @param modifiedTime time when the file was modified or <code>null</code>
     * @param accessTime time when the file was accessed or <code>null</code>
     * @param extendedAttributes additional attributes, where key and value
     *                           are of type <code>byte[]</code>, or <code>null</code>
     */
    public FileAttributes(
            Long size, Integer type, Integer owner, Integer permissions,
            Long modifiedTime, Long accessTime, Map extendedAttributes
    ) {
        putAttribute(SIZE_KEY, size, attributes);
        putAttribute(TYPE_KEY, type, attributes);
        putAttribute(OWNER_KEY, owner, attributes);
        putAttribute(PERMISSIONS_KEY, permissions, attributes);
        putAttribute(MODIFIED_TIME_KEY, modifiedTime, attributes);
        putAttribute(ACCESS_TIME_KEY, accessTime, attributes);

        if (extendedAttributes != null) {
            Object[] keys = extendedAttributes.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                byte[] key = (byte[]) keys[i];
                putAttribute(key, (byte[]) extendedAttributes.get(key), this.extendedAttributes);
            }
        }
    }

    /**
     * Creates an instance using <code>FileInfo</code> instance as
     * a source of attributes
     * @param fileInfo file info
     */
    public FileAttributes(FileInfo fileInfo) {
        this(
                fileInfo.getType() != 'd' ? new Long(fileInfo.getLength()) : null,
                null,
                null,
                new Integer(fileInfo.getPermissions().toInteger()),
                new Long(fileInfo.getModificationTime() / 1000),
                new Long(fileInfo.getModificationTime() / 1000),
                null
        );
    }

    /**
     * Getter for file size attribute
     * @return file size
     */
    public Long getSize() {
        return (Long) attributes.get(SIZE_KEY);
    }

    /**
     * Getter for file type attribute
     * @return file type
     */
    public Integer getType() {
        return (Integer) attributes.get(TYPE_KEY);
    }

    /**
     * Getter for owner ID attribute
     * @return owner ID
     */
    public Integer getOwner() {
        return (Integer) attributes.get(OWNER_KEY);
    }

    /**
     * Getter for permissions attribute
     * @return permissions (platform dependent)
     */
    public Integer getPermissions() {
        return (Integer) attributes.get(PERMISSIONS_KEY);
    }

    /**
     * Getter for modified time attribute
     * @return modified time
     */
    public Long getModifiedTime() {
        return (Long) attributes.get(MODIFIED_TIME_KEY);
    }

    /**
     * Getter for access time attribute
     * @return access time
     */
    public Long getAccessTime() {
        return (Long) attributes.get(ACCESS_TIME_KEY);
    }

    /**
     * Getter for extended attributes
     * @return extended attributes' name set
     */
    public Set getExtendedAttributeKeys() {
        return extendedAttributes.keySet();
    }

    /**
     * Getter for extended attribute value
     * @param attrName attribute name
     * @return extended attribute value
     */
    public byte[] getExtendedAttribute(byte[] attrName) {
        return (byte[]) extendedAttributes.get(attrName);
    }

    /**
     * Prints out all attributes
     * @return string representation
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[3]).append(getSize());
        sb.append(labels[5]).append(getType());
        sb.append(labels[1]).append(getOwner());
        sb.append(labels[4]).append(getPermissions());
        sb.append(labels[0]).append(getModifiedTime());
        sb.append(labels[2]).append(getAccessTime());
        return sb.toString();
    }

    private void putAttribute(Object key, Object value, Map attributes) {
        Assert.notNull(key);
        if (value != null) {
            attributes.put(key, value);
        } else {
            attributes.remove(key);
        }
    }

    static {
        MODIFIED_TIME_KEY = decodeString(
                toChars("")
        );
        SIZE_KEY = decodeString(
                toChars("")
        );
        OWNER_KEY = decodeString(
                toChars("")
        );
        ACCESS_TIME_KEY = decodeString(
                toChars("")
        );
        TYPE_KEY = decodeString(
                toChars("")
        );
        PERMISSIONS_KEY = decodeString(
                toChars("")
        );

        labels = new String[] {
                decodeString(toChars("")),
                decodeString(toChars("")),
                decodeString(toChars("")),
                decodeString(toChars("")),
                decodeString(toChars("")),
                decodeString(toChars(""))
        };
    }

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'g';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char current = chars[i];
            switch (i % 5) {
                case 0 :
                    current ^= 'M';
                    break;
                case 1 :
                    current ^= 'J';
                    break;
                case 2 :
                    current ^= '{';
                    break;
                case 3 :
                    current ^= '\t';
                    break;
                default :
                    current ^= 'g';
            }
            chars[i] = current;
        }
        return new String(chars).intern();
    }
}
