/*
 * Saves an array of DomainDescriptor objects to one XML file and reads it back. Before writing,
 * each service descriptor whose exact class has a mapper in the static delegates table is passed
 * through convertRequest. After reading, the same lookup runs convertResponse, so conversions only
 * pair up when both directions go through save and load. The table and the PortRange$Delegate
 * registration are set up once in the static initializer and shared by every instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.PortRange$Delegate;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.serialization.xml.XMLDeserializer;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DomainDescriptorStore {

	/**
	 * One StringCrypter, created at class load and shared by every caller of getCrypter.
	 */
	private static final StringCrypter crypter = StringCrypter.createBlowfishCrypter(new byte[0]);
	/**
	 * Maps a descriptor Class to its ServiceDescriptorMapper. Lookups use getClass(), so a
	 * subclass of a registered class gets no mapper.
	 */
	private static final Map delegates = new HashMap();
	private final File file;
	/**
	 * Cached Class objects used as keys in delegates, each resolved once in the static block.
	 */
	static Class serviceClass1;
	static Class serviceClass2;
	static Class serviceClass3;
	static Class serviceClass4;
	static Class serviceClass5;
	static Class serviceClass6;
	/**
	 * When true, prepareForSave and restoreDescriptors stop after the first service descriptor of
	 * the first domain; each pass reads the value once, at its start.
	 */
	public static boolean shortCircuit;

	static {
		// Each put resolves its key through loadClass, so a name that cannot be resolved throws an
		// unchecked error and makes class initialization fail.
		delegates.put(serviceClass1 == null ? (serviceClass1 = loadClass(decodeString(decodeChars(""))))
				: serviceClass1, new DatabaseCredentialsMapper());
		delegates.put(serviceClass2 == null ? (serviceClass2 = loadClass(decodeString(decodeChars(""))))
				: serviceClass2, new LDAPCredentialEncryptor());
		delegates.put(serviceClass3 == null ? (serviceClass3 = loadClass(decodeString(decodeChars(""))))
				: serviceClass3, new EventServiceEncryptor());
		delegates.put(serviceClass4 == null ? (serviceClass4 = loadClass(decodeString(decodeChars(""))))
				: serviceClass4, new DbLogPasswordCodec());
		delegates.put(serviceClass5 == null ? (serviceClass5 = loadClass(decodeString(decodeChars(""))))
				: serviceClass5, new DBStorePasswordCrypto());
		delegates.put(serviceClass6 == null ? (serviceClass6 = loadClass(decodeString(decodeChars(""))))
				: serviceClass6, new ResourcePasswordTransformer());
		// The delegate is registered through a static call on XMLSerializer, not on the serializer
		// instance created in save.
		XMLSerializer.registerDelegate(new PortRange$Delegate());
	}

	public DomainDescriptorStore(File file) {
		// A null file is rejected at construction rather than on the first save or load.
		Assert.notNull(file);
		this.file = file;
	}

	public void save(DomainDescriptor ad[]) throws IOException {
		// Mappers run before the stream is opened, so a mapper failure leaves the existing file
		// untouched; opening FileOutputStream truncates it.
		prepareForSave(ad);
		FileOutputStream out = new FileOutputStream(file);
		try {
			XMLSerializer serializer = new XMLSerializer(out);
			serializer.serialize(ad);
			// The serializer is closed before the underlying stream, and IOTools.close in finally
			// also covers the path where serialize throws.
			serializer.close();
		} finally {
			IOTools.close(out);
		}
	}

	public DomainDescriptor[] load() throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			// The top-level object must be a DomainDescriptor[]; anything else fails with
			// ClassCastException before any mapper runs.
			DomainDescriptor[] ad = (DomainDescriptor[]) (DomainDescriptor[]) new XMLDeserializer(in).deserialize();
			restoreDescriptors(ad);
			return ad;
		} finally {
			IOTools.close(in);
		}
	}

	private void prepareForSave(DomainDescriptor[] ad) {
		boolean mapperFlag = shortCircuit;
		int i = 0;
		for (int mapperFlagAtt = ad.length; i < mapperFlagAtt; i++) {
			ServiceDescriptor asd[] = ad[i].getServiceDescriptors();
			int j = 0;
			for (int mapperFlagAtt1 = asd.length; j < mapperFlagAtt1; j++) {
				ServiceDescriptor asd1 = asd[j];
				// Descriptors without a mapper are left as they are. A converted value is written
				// back into the array returned by getServiceDescriptors.
				ServiceDescriptorMapper mapper = (ServiceDescriptorMapper) delegates.get(asd1.getClass());
				if (mapper != null) {
					asd[j] = mapper.convertRequest(asd1);
				}
				if (mapperFlag) {
					break;
				}
			}

			if (mapperFlag) {
				break;
			}
		}

	}

	private void restoreDescriptors(DomainDescriptor[] ad) {
		boolean mapperFlag = shortCircuit;
		int i = 0;
		for (int mapperFlagAtt = ad.length; i < mapperFlagAtt; i++) {
			ServiceDescriptor asd[] = ad[i].getServiceDescriptors();
			int j = 0;
			for (int mapperFlagAtt1 = asd.length; j < mapperFlagAtt1; j++) {
				ServiceDescriptor asd1 = asd[j];
				// Mirrors prepareForSave, applying the response direction of the same mapper to
				// each freshly read descriptor.
				ServiceDescriptorMapper mapper = (ServiceDescriptorMapper) delegates.get(asd1.getClass());
				if (mapper != null) {
					asd[j] = mapper.convertResponse(asd1);
				}
				if (mapperFlag) {
					break;
				}
			}

			if (mapperFlag) {
				break;
			}
		}

	}

	/**
	 * A ClassNotFoundException becomes the cause of a NoClassDefFoundError, and rethrow passes on
	 * any Throwable without a throws clause.
	 */
	static Class loadClass(String n) {
		try {
			try {
				return Class.forName(n);
			} catch (ClassNotFoundException cnfe) {
				throw (new NoClassDefFoundError()).initCause(cnfe);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	static StringCrypter getCrypter() {
		return crypter;
	}

	// single-character strings get an extra XOR before the keyed pass in decodeString
	private static char[] decodeChars(String s) {
		char buffer[] = s.toCharArray();
		if (buffer.length == 1) {
			int i = 0;
			buffer[i] ^= 0x7a;
		}
		return buffer;
	}

	/**
	 * XORs each char in place with a key char chosen by i % 5, then returns the interned string;
	 * the input array is modified.
	 */
	private static String decodeString(char buffer[]) {
		int i = 0;
		int mapperFlag;
		for (int mapperFlagAtt = buffer.length; i < (mapperFlag = mapperFlagAtt); i++) {
			char ac[] = buffer;
			int j = i;
			char c = buffer[i];
			char c1;
			switch (i % 5) {
				case 0: // '\0'
					c1 = ']';
					break;

				case 1: // '\001'
					c1 = '\f';
					break;

				case 2: // '\002'
					c1 = '\'';
					break;

				case 3: // '\003'
					c1 = '2';
					break;

				default:
					c1 = 'z';
					break;
			}

			ac[j] = (char) (c ^ c1);
		}

		return (new String(buffer)).intern();
	}

	/**
	 * Never returns normally, because unsafecast always throws; the RuntimeException return type
	 * only lets callers write throw rethrow(e).
	 */
	private static RuntimeException rethrow(Throwable throwable) {
		return DomainDescriptorStore.<RuntimeException>unsafecast(throwable);
	}

	/**
	 * The cast to T is erased, so the original Throwable, checked or not, is thrown unchanged.
	 */
	private static <T extends Throwable> T unsafecast(Throwable v) throws T {
		throw (T) v;
	}
}
