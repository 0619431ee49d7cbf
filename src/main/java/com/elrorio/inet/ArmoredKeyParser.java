/*
 * Turns an armored text key into a KeyPair. generateKeyPair hands the bytes to parseArmor, which
 * uses splitLines to check the begin and end marker lines and parseHeaders to collect leading
 * key/value lines. It then base64-decodes the remaining lines and reads two ignored ints, a key
 * name, a cipher name and a data block into an EncryptedData. If that data reports an algorithm,
 * it is decrypted through the shared CipherRegistry with a DigestKeySource built from the
 * passphrase. The subclass's buildKeyPair then turns the result into a KeyPairSpec.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ArmoredKeyParser implements KeyPairProvider {
	private static final String beginMarker = decrypt(toXorChars(""));
	private static final String endMarker = decrypt(toXorChars(""));
	private static final String emptyPlaceholder = "";
	private static final String emptyPlaceholder2 = "";
	private static final String charsetName = decrypt(toXorChars(""));
	private final Base64 base64 = new Base64();
	/**
	 * Filled once by the constructor's register call and passed to every EncryptedData.decrypt
	 * call made by this instance.
	 */
	private final CipherRegistry encoderState = new CipherRegistry();
	/**
	 * parseArmor requires the upper-cased key name to contain this value, so a value with
	 * lower-case letters can never match.
	 */
	protected abstract String getAlgorithm();
	protected abstract KeyPairSpec buildKeyPair(EncryptedData encryptedData)
			throws IOException;

	protected ArmoredKeyParser() {
		this.encoderState.register(strings[0], strings[1], 24);
	}

	public KeyPair generateKeyPair(byte[] keyBinary, String passphrase)
			throws ProtocolException2 {
		Assert.notNull(keyBinary);
		Assert.notNull(passphrase);
		// Called before the try block, so its IllegalArgumentException reaches the caller
		// unwrapped rather than as ProtocolException2.
		EncryptedData result = parseArmor(keyBinary);
		KeyPair keyPair;
		try {
			// Only encrypted data is decrypted; otherwise the passphrase is checked for null but
			// never used.
			if (result.hasAlgorithm()) {
				DigestKeySource keySource = new DigestKeySource(
						passphrase);
				result = result.decrypt(this.encoderState, keySource);
			}
			KeyPairSpec keyPairSpec = buildKeyPair(result);
			keyPair = keyPairSpec.generateKeyPair();
		} catch (IOException e) {
			// IOException and GeneralSecurityException from decryption or key building are
			// rethrown keeping only the message text.
			throw new ProtocolException2(e.getMessage());
		} catch (GeneralSecurityException e) {
			throw new ProtocolException2(e
					.getMessage());
		}
		return keyPair;
	}

	private EncryptedData parseArmor(byte[] keyBytes) {
		int i = debugLevel;
		try {
			String[] keyLines = splitLines(new String(keyBytes, charsetName));
			Map header = new HashMap();
			// The returned index is the first line that is not a header; that line and every later
			// line are concatenated as the base64 body.
			int startLine = parseHeaders(keyLines, header);
			StringBuffer b64 = new StringBuffer();
			int l = startLine;
			while (l < keyLines.length) {
				b64.append(keyLines[l]);
				l++;
				if (i != 0) {
					break;
				}
			}
			byte[] decodedKey = this.base64.decode(b64.toString()
					.toCharArray());
			DataReader reader = new DataReader(new ByteArrayInputStream(
					decodedKey));
			// The two leading ints are read only to advance the reader to the name field.
			reader.readInt();
			reader.readInt();
			String name = reader.readString();
			Assert
					.isTrue(
							name.toUpperCase().indexOf(getAlgorithm()) != -1,
							strings[2]);
			String cipher = reader.readString();
			byte[] data = reader.readBytes();
			EncryptedData result = new EncryptedData(name, cipher, header, data);
			return result;
		} catch (Exception e) {
		}
		// Every failure inside the try, including failed asserts and a missing begin marker, ends
		// here with the same single message.
		throw new IllegalArgumentException(strings[2]);
	}

	private String[] splitLines(String armored) throws IOException {
		int i = debugLevel;
		BufferedReader reader = new BufferedReader(new StringReader(armored));
		String line = reader.readLine();
		// Empty input gives a null first line, whose NullPointerException parseArmor turns into
		// its IllegalArgumentException.
		Assert.isTrue(line.startsWith(beginMarker), strings[2]);
		List lines = new ArrayList();
		String previousLine = null;
		line = reader.readLine();
		while (line != null) {
			// a line ending with the marker is joined with the next one
			if ((previousLine != null)
					&& (previousLine.endsWith(emptyPlaceholder))) {
				// The previous entry is replaced by previous plus current, so a continued line
				// ends up as one entry.
				lines.remove(lines.size() - 1);
				line = new StringBuffer().append(previousLine).append(line)
						.toString();
			}
			lines.add(line);
			previousLine = line;
			line = reader.readLine();
			if (i != 0) {
				break;
			}
		}
		// The last collected line must be the end marker and is dropped, so the returned array
		// holds only header and body lines.
		line = (String) lines.remove(lines.size() - 1);
		Assert.isTrue(line.startsWith(endMarker), strings[2]);
		return (String[]) (String[]) lines.toArray(new String[lines.size()]);
	}

	/**
	 * Each leading line containing the separator is split at its first occurrence into a trimmed
	 * key and value, with an empty value when the separator is the last character; scanning stops
	 * at the first line without it.
	 */
	private int parseHeaders(String[] lines, Map header) {
		int i = debugLevel;
		int headerLineIndex = 0;
		int headerSeparatorIndex = lines[headerLineIndex]
				.indexOf(emptyPlaceholder);
		while ((headerLineIndex < lines.length) && (headerSeparatorIndex >= 0)) {
			String key = lines[headerLineIndex].substring(0,
					headerSeparatorIndex).trim();
			String value = headerSeparatorIndex < lines[headerLineIndex]
					.length() - 1 ? lines[headerLineIndex]
					.substring(headerSeparatorIndex + 1).trim() : "";
			header.put(key, value);
			headerLineIndex++;
			headerSeparatorIndex = lines[headerLineIndex]
					.indexOf(emptyPlaceholder);
			if (i != 0) {
				break;
			}
		}
		return headerLineIndex;
	}

	/**
	 * Two parsers are equal exactly when they have the same concrete class.
	 */
	public boolean equals(Object rhs) {
		if (this == rhs) {
			return true;
		}
		if (rhs == null) {
			return false;
		}
		return getClass().equals(rhs.getClass());
	}

	public static int debugLevel = 0;
	public static int counter = 0;
	/**
	 * Filled by the static block below; strings[2] is the message used for every parse failure.
	 */
	private static final String[] strings = new String[3];

	static {
		strings[0] = decrypt(toXorChars(""));
		strings[1] = decrypt(toXorChars(""));
		strings[2] = decrypt(toXorChars(""));
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = ((char) (chars[0] ^ 0x2F));
		}
		return chars;
	}

	private static String decrypt(char[] chars) {
		int i = 0;
		for (int count = chars.length; i < count; i++) {
			chars[i] = ((char) (chars[i] ^ (i % 5 == 0 ? 'B' : i % 5 == 1 ? 'a'
					: i % 5 == 2 ? 'E' : i % 5 == 3 ? 's' : '/')));
		}
		return new String(chars).intern();
	}

}
