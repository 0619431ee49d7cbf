/*
 * Stores a ManagerConfiguration as a properties file and reads it back. The file goes through a
 * transactional source when a FileResourceManager is given, or a plain FileSource otherwise. write
 * turns the configuration into properties, with the password encrypted by the shared Blowfish
 * crypter. read rebuilds a configuration from the stored properties, using defaults for missing
 * entries and decrypting the password with the same crypter.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.DataProperties;
import com.elrorio.util.StringTools;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.PropertiesFile;
import com.elrorio.util.serialization.TransactedFileSource;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.transaction.file.FileResourceManager;

public class ManagerConfigurationFile implements DataFile {

	// property names
	private static final String HOST_KEY = decodeString(toKeyedChars(""));
	private static final String PORT_KEY = decodeString(toKeyedChars(""));
	private static final String PASSWORD_KEY = decodeString(toKeyedChars(""));
	private static final String TIMEOUT_KEY = decodeString(toKeyedChars(""));
	private static final String LOG_KEY = decodeString(toKeyedChars(""));

	/**
	 * Shared by config2Properties and properties2Config, so a password written by one instance can
	 * be decrypted by any other.
	 */
	private static final StringCrypter CRYPTER = StringCrypter.createBlowfishCrypter(StringTools.encode(
		decodeString(toKeyedChars("")), decodeString(toKeyedChars(""))));

	// host default value
	private static final String defaultHost = decodeString(toKeyedChars(""));

	private final DataFile file;

	public ManagerConfigurationFile(String fileName, FileResourceManager fileResourceManager) {
		// A null manager selects the non-transactional source, so both callers with and without
		// transactions use the same class.
		FileSource source = fileResourceManager != null
			? new TransactedFileSource(new File(fileName) ,fileResourceManager)
			: new FileSource(new File(fileName));
		// The password key and crypter are also handed to the PropertiesFile delegate along with
		// the file source.
		file = new PropertiesFile(source, new String[]{PASSWORD_KEY}, CRYPTER);
	}

	public boolean isAvailable() {
		return file.isAvailable();
	}

	public void write(Object object) throws IOException {
		// The argument is cast without a check, so anything other than a ManagerConfiguration
		// fails with a ClassCastException before the file is touched.
		file.write(config2Properties((ManagerConfiguration) object));
	}

	public Object read() throws IOException {
		return properties2Config((Properties) file.read());
	}

	// private methods
	private Properties config2Properties(ManagerConfiguration config) {
		DataProperties p = new DataProperties();
		p.setProperty(HOST_KEY, config.getHost());
		p.setProperty(PORT_KEY, config.getPort());
		// Only the password is encrypted here; properties2Config decrypts it again, so the two
		// must keep using the same crypter.
		p.setProperty(PASSWORD_KEY, CRYPTER.encrypt(config.getPassword()));
		p.setProperty(TIMEOUT_KEY, config.getConnectionTimeout());
		p.setProperty(LOG_KEY, config.getDebug());
		return p;
	}

	private ManagerConfiguration properties2Config(Properties p) throws  IOException {
		DataProperties dp = new DataProperties(p);
		// Missing entries fall back to defaults: the stored default host, port 10880, timeout 0
		// and debug off.
		return new ManagerConfiguration(
			dp.getProperty(HOST_KEY, defaultHost),
			dp.getProperty(PORT_KEY, 10880),
			CRYPTER.decrypt(dp.getProperty(PASSWORD_KEY, "")),
			dp.getProperty(TIMEOUT_KEY, 0),
			dp.getProperty(LOG_KEY, false)
		);
	}

	private static char[] toKeyedChars(String string) {
		char[] tx = string.toCharArray();
		if (tx.length == 1) {
			tx[0] = (char) (tx[0] ^ 'R');
		}
		return tx;
	}

	private static String decodeString(char[] string) {
		int size = string.length;
		char[] ca = string;
		for (int tx = 0; size > tx; ++tx) {
			// Each char is XORed with the key char at its index modulo 5; for example, index 7
			// uses key position 2.
			ca[tx] = (char) (ca[tx] ^ "k-\u001F#R".charAt(tx % 5));
		}
		// Interning returns the canonical String instance for equal contents.
		return new String(ca).intern();
	}

}
