/*
 * Writes VirtualRemoteFileDescriptor objects in binary form as path, then name, then access
 * permissions, delegating to StringSerializer and AccessPermissionsSerializer. deserialize reads
 * the same three fields in the same order into a new descriptor, so the two methods must change
 * together. getSupportedClass tells the binary serializer framework which class this entry
 * handles.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.AccessPermissionsSerializer;
import com.elrorio.util.serialization.binary.BinarySerializerEntry;
import com.elrorio.util.serialization.binary.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class VirtualRemoteFileDescriptorSerializer implements BinarySerializerEntry {
    @Override
    public Class getSupportedClass() {
        // Resolves the supported class by name on the first call and caches it in the static field
        // for later calls.
        return (virtualRemoteFileDescriptorClass == null ? (virtualRemoteFileDescriptorClass = classForName(className)) : virtualRemoteFileDescriptorClass);
    }

    @Override
    public void serialize(Object target, OutputStream outputStream) throws IOException {
        VirtualRemoteFileDescriptor descriptor = (VirtualRemoteFileDescriptor) target;

        // The write order here is the wire format; reordering it breaks reading data written
        // before the change.
        StringSerializer.serialize(descriptor.getPath(), outputStream);
        StringSerializer.serialize(descriptor.getName(), outputStream);
        new AccessPermissionsSerializer().serialize(descriptor.getAccessPermissions(), outputStream);
    }

    @Override
    public Object deserialize(InputStream inputStream) throws IOException {
        VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
        descriptor.setPath(StringSerializer.deserialize(inputStream));
        descriptor.setName(StringSerializer.deserialize(inputStream));
        descriptor.setAccessPermissions((AccessPermissions) new AccessPermissionsSerializer().deserialize(inputStream));

        return descriptor;
    }

	static Class virtualRemoteFileDescriptorClass;
	
	private static final String className = decodeString(toChars(""));
	

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError with the original as its cause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError)new
				        NoClassDefFoundError().initCause(e);
		}
	}
	
	private static char[] toChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) cs[0] ^= 0x35;
		return cs;
	}
	
	/**
	 * XORs each character with a key chosen by its index modulo 5 and interns the resulting
	 * string.
	 */
	private static String decodeString(char[] cs) {
		for (int i = 0, l = cs.length; i < l; i++) {
			int c = cs[i];
			switch(i % 5) {
			case 0:
				c ^= 0x5e;
				break;
			case 1:
				c ^= 0x6f;
				break;
			case 2:
				c ^= 0x24;
				break;
			case 3:
				c ^= 0x5;
				break;
			default:
				c ^= 0x35;
				break;
			}
			cs[i] = (char)c;
		}
		return new String(cs).intern();
	}
}
