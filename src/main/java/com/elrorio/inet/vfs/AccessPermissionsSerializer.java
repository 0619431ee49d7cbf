/*
 * Serializes an AccessPermissions object as nine booleans in a fixed order, and reads them back in
 * the same order into a new instance. getSupportedClass loads the supported class by name on first
 * use and keeps it in a static field. classFor turns a failed lookup into an unchecked
 * NoClassDefFoundError.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.binary.BinarySerializerEntry;
import com.elrorio.util.serialization.binary.BooleanSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AccessPermissionsSerializer implements BinarySerializerEntry {

    /**
     * Stays null until the first getSupportedClass call, which stores the loaded Class here for
     * later calls; other classes in the package can read it.
     */
    static Class cachedClass = null;

    /**
     * Built once at class initialization by passing the literal through toMaskedChars and then
     * unmask.
     */
    private static final String className = unmask(toMaskedChars(""));

    public Class getSupportedClass() {
        // Class.forName runs only while the cache is still null; after that the stored Class is
        // returned directly.
        if (cachedClass == null) {
            cachedClass = classFor(className);
        }

        return cachedClass;
    }

    /**
     * The order of these nine writes is the wire format. deserialize reads the flags in exactly
     * this order, so reordering or adding a flag here without the same change there shifts every
     * later value.
     */
    public void serialize(Object object, OutputStream stream) throws IOException {
        // Any object that is not an AccessPermissions fails at this cast with ClassCastException
        // before anything is written.
        AccessPermissions permissions = (AccessPermissions) object;
        BooleanSerializer.serialize(permissions.isFileUploadingAllowed(), stream);
        BooleanSerializer.serialize(permissions.isFileDownloadingAllowed(), stream);
        BooleanSerializer.serialize(permissions.isFileAppendingAllowed(), stream);
        BooleanSerializer.serialize(permissions.isFileDeletionAllowed(), stream);
        BooleanSerializer.serialize(permissions.isFileListingAllowed(), stream);
        BooleanSerializer.serialize(permissions.isDirectoryMakingAllowed(), stream);
        BooleanSerializer.serialize(permissions.isDirectoryDeletionAllowed(), stream);
        BooleanSerializer.serialize(permissions.isDirectoriesListingAllowed(), stream);
        BooleanSerializer.serialize(permissions.isSubdirectoriesBrowsingAllowed(), stream);
    }

    public Object deserialize(InputStream stream) throws IOException {
        // Starts from a new default instance and overwrites each flag with the next boolean read
        // from the stream.
        AccessPermissions permissions = new AccessPermissions();
        permissions.setFileUploadingAllowed(BooleanSerializer.deserialize(stream));
        permissions.setFileDownloadingAllowed(BooleanSerializer.deserialize(stream));
        permissions.setFileAppendingAllowed(BooleanSerializer.deserialize(stream));
        permissions.setFileDeletionAllowed(BooleanSerializer.deserialize(stream));
        permissions.setFileListingAllowed(BooleanSerializer.deserialize(stream));
        permissions.setDirectoryMakingAllowed(BooleanSerializer.deserialize(stream));
        permissions.setDirectoryDeletionAllowed(BooleanSerializer.deserialize(stream));
        permissions.setDirectoriesListingAllowed(BooleanSerializer.deserialize(stream));
        permissions.setSubdirectoriesBrowsingAllowed(BooleanSerializer.deserialize(stream));
        return permissions;
    }

    /**
     * Looks up the class by name with Class.forName, so the name must be fully qualified.
     */
    static Class classFor(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // NoClassDefFoundError is unchecked, so callers need no throws clause. initCause keeps
            // the original exception, and the cast is needed because initCause returns Throwable.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-char input has its char XORed; inputs of any other length, including empty, come
     * back unchanged.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 34);
        }
        return chars;
    }

    // Decodes an obfuscated string literal.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each char is XORed with one of five keys, chosen by its index modulo 5, so the
            // pattern repeats every five chars. The array is changed in place before being
            // interned.
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
