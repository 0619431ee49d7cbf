/*
 * Serializes a VirtualLocalFileDescriptor as its path string, then its real-path string, then its
 * AccessPermissions in that serializer's nine-flag format. deserialize reads the three parts back
 * in the same order. This class keeps its own lazily loaded class cache, separate from the one in
 * AccessPermissionsSerializer.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.binary.BinarySerializerEntry;
import com.elrorio.util.serialization.binary.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class VirtualLocalFileDescriptorSerializer implements BinarySerializerEntry {

  /**
   * Filled by the first getSupportedClass call and reused after that.
   */
  static Class cachedClass = null;
  private static final String className = unmask(toMaskedChars(""));

  public Class getSupportedClass() {
    if (cachedClass == null) {
      cachedClass = classFor(className);
    }

    return cachedClass;
  }

  public void serialize(Object object, OutputStream stream) throws IOException {
    VirtualLocalFileDescriptor descriptor = (VirtualLocalFileDescriptor) object;
    // Field order here must mirror deserialize: path, then real path, then permissions.
    StringSerializer.serialize(descriptor.getPath(), stream);
    StringSerializer.serialize(descriptor.getRealPath(), stream);

    // AccessPermissionsSerializer has no instance fields, so creating a fresh one here simply
    // reuses its format.
    AccessPermissionsSerializer serializer = new AccessPermissionsSerializer();
    serializer.serialize(descriptor.getAccessPermissions(), stream);
  }

  public Object deserialize(InputStream stream) throws IOException {
    VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor();
    descriptor.setPath(StringSerializer.deserialize(stream));
    descriptor.setRealPath(StringSerializer.deserialize(stream));
    // The cast is needed because deserialize returns Object; the nested read consumes exactly the
    // nine flags that serialize wrote.
    descriptor.setAccessPermissions((AccessPermissions) new AccessPermissionsSerializer().deserialize(stream));
    return descriptor;
  }

  static Class classFor(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Wraps the checked lookup failure in an unchecked error, keeping the original exception as
      // its cause; the cast is needed because initCause returns Throwable.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * XORs the char only when the string has exactly one char.
   */
  private static char[] toMaskedChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x21);
    }
    return chars;
  }

  // Decodes an obfuscated string literal.
  private static String unmask(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The index modulo 5 selects each char's key; the XOR is done in place and the result is
      // interned.
      switch (i % 5) {
        case 0:
          key = 22;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 14;
          break;
        case 3:
          key = 7;
          break;
        default:
          key = 33;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
