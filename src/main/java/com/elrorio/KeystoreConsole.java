/*
 * Runs a console dialogue on standard input that collects a key size, an identity, a passphrase
 * and two output locations. It then writes key files through PgpKeyGenerator and reloads both keys
 * via PgpManager to print the key ID and first user ID. Prompt texts come from the messages table,
 * which is built once at class load.
 */
package com.elrorio;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Date;

public class KeystoreConsole {

	/**
	 * Indices 0 and 1 supply file names appended to directory paths; main prints the others as
	 * prompts.
	 */
	private static final String[] messages = {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")) };

	public static void main(String args[]) throws Exception {
		// Copied locally, then incremented and written back at the end only when
		// Event.handledCount is non-zero.
		int counter = FileSelectionEvent.counter;
		
		String keyId = null;
		String realName = null;
		String comment = null;
		String address = null;
		String passphrase1 = null;
		String passphrase2 = null;

		Date now = new Date();
		int size = 2048;
		StringBuffer user = new StringBuffer();

		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

		// keyId doubles as a retry flag. An empty line keeps 2048, and a parse failure stores the
		// exception text so the prompt repeats.
		do {
			keyId = null;
			System.out.print(messages[8]);
			keyId = stdin.readLine();
			try {
				// Example: "4096" sets size to 4096, while "abc" throws NumberFormatException and
				// keeps keyId non-null.
				if (keyId.length() != 0) {
					size = Integer.parseInt(keyId);
				}
				keyId = null;
			} catch (Exception e) {
				keyId = e.toString();
			}
		} while (keyId != null);

		System.out.print(messages[6]);

		do {
			System.out.print(messages[10]);
			realName = stdin.readLine();
		} while (!StringTools.isValidString(realName));
		System.out.print(messages[3]);
		comment = stdin.readLine();
		System.out.print(messages[7]);
		address = stdin.readLine();

		// Joins the name, address and comment with spaces, skipping blank parts, so name X with a
		// blank comment gives "X Y". The same string is used to generate and to look up both keys.
		user.append(realName);
		if (StringTools.isValidString(address)) {
			user.append(" ").append(address);
		}
		if (StringTools.isValidString(comment)) {
			user.append(" ").append(comment);
		}

		System.out.print(messages[9]);

		// Ask for a passphrase and up to three confirmations until they match.
		do {
			System.out.print(messages[4]);
			passphrase1 = stdin.readLine();
			if (StringTools.isValidString(passphrase1)) {
				// When i reaches 4 the loop exits without prompting. After three mismatches the
				// check below fails and a new first passphrase is asked for.
				int i = 0;
				do {
					i++;
					if (i == 4) {
						break;
					}
					System.out.print(messages[2]);
					passphrase2 = stdin.readLine();
				} while (!StringTools.isValidString(passphrase2)
						|| !passphrase1.equals(passphrase2));
				if (passphrase1.equals(passphrase2)) {
					break;
				}
			}
		} while (true);

		// address and realName are reused for the output locations: realName becomes the secret
		// key path and address the public key path.
		do {
			System.out.print(messages[12]);
			address = stdin.readLine();
		} while (!StringTools.isValidString(address));

		do {
			System.out.print(messages[5]);
			realName = stdin.readLine();
		} while (!StringTools.isValidString(realName));

		PgpKeyGenerator.writeKeyFiles(realName, address, user.toString(),
				passphrase1, true, size, now);
		// A directory gets a separator and a fixed file name appended; any other path is kept as
		// typed.
		comment = resolveSecretKeyPath(realName);
		address = resolvePublicKeyPath(address);

		PublicKeyWrapper publicKey = PgpManager.loadPublicKey(new File(address),
				user.toString());
		PrivateKeyHolder privateKey = PgpManager.loadSecretKey(new File(comment),
				user.toString(), passphrase1.toCharArray());
		// Only the first element of the public key's user-ID iterator is printed.
		System.out.print(new StringBuffer().append(messages[11]).append(
				privateKey.getKeyId()).append(messages[13]).append(
				publicKey.getUserIDs().next()).toString());
		if (Event.handledCount != 0) {
			counter++;
			FileSelectionEvent.counter = counter;
		}
	}

	/**
	 * Example: directory D becomes D's absolute path, a separator, then messages[0]. A file or a
	 * missing path is returned unchanged.
	 */
	private static String resolveSecretKeyPath(String resourcePath) {
		String result = resourcePath;
		File file = new File(resourcePath);
		if (file.isDirectory()) {
			result = new StringBuffer().append(file.getAbsolutePath()).append(
					File.separator).append(messages[0]).toString();
		}
		return result;
	}

	private static String resolvePublicKeyPath(String resourcePath) {
		String result = resourcePath;
		File file = new File(resourcePath);
		if (file.isDirectory()) {
			result = new StringBuffer().append(file.getAbsolutePath()).append(
					File.separator).append(messages[1]).toString();
		}
		return result;
	}

	/**
	 * A single character is XORed with 64; strings of any other length pass through untouched.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 64;
		}

		return chars;
	}

	// Decodes an XOR-obfuscated string with a five-byte repeating key.
	private static String xorDecode(char[] chars) {
		// Works in place on the given array. Index 7 uses the same key as index 2.
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 12;
					break;

				case 1:
					key = 79;
					break;

				case 2:
					key = 68;
					break;

				case 3:
					key = 9;
					break;

				default:
					key = 64;
					break;
			}
			chars[i] ^= key;
		}

		return new String(chars).intern();
	}
	
	
}
