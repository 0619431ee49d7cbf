/*
 * Creates a PGP secret and public key pair and writes each key to its own file. generateKeyFiles
 * picks file names from the decoded strings table and calls writeKeyFiles. writeKeyFiles resolves
 * directory paths to those names, registers the Bouncy Castle provider, generates a key pair and
 * passes both open file streams to writeKeyRing. writeKeyRing wraps the pair as a CAST5-protected
 * PGP secret key, encodes it and its public key (ASCII-armored if asked) and closes both streams.
 * Flags.guard decides whether an armored run ends after the armored write or also goes on to the
 * binary write.
 */
package com.elrorio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;

public class PgpKeyGenerator {

	private static final String provider = xorDecode(toXorChars(""));
	private static final String keyAlgorithm = xorDecode(toXorChars(""));
   	/**
   	 * File names used when a path is a directory. Indexes 0 and 3 serve armored output, and 2 and
   	 * 1 serve binary output, for the secret and public key.
   	 */
   	private static final String[] strings =
		new String[] {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))};

	
	/**
	 * With armor set, this writes to strings[0] and strings[3] and returns when Flags.guard is
	 * zero. Otherwise it goes on to the binary write to strings[2] and strings[1]. Each write uses
	 * 2048 bits and the current time as the key's creation date.
	 */
	public static void generateKeyFiles(
		String name,
		String passphrase,
		boolean armor)
		throws Exception {

		if (armor) {
			writeKeyFiles(
				strings[0],
				strings[3],
				name,
				passphrase,
				true,
				2048,
				new Date());
			if (Flags.guard == 0) {
				return;
			}
		}
		writeKeyFiles(
			strings[2],
			strings[1],
			name,
			passphrase,
			false,
			2048,
			new Date());

	}
	/**
	 * Each path may name a file or a directory; a directory gets a fixed file name appended. bits
	 * sets the key size and now sets the creation time. passphrase must not be null because its
	 * chars are taken.
	 */
	public static void writeKeyFiles(
			String secretKeyPath,
			String publicKeyPath,
			String name,
			String passphrase,
			boolean armor,
			int bits,
			Date now)
			throws Exception {

			// figure out if paths are pointing to directories
			File f = new File(secretKeyPath);
			if (armor) {

				if (f.isDirectory()) {
					secretKeyPath = f.getAbsolutePath()
						+ File.separator
						+ strings[0];
					// When Flags.guard is nonzero, an armored secret key takes the binary file
					// name strings[2] instead of strings[0].
					if (Flags.guard != 0) {
						secretKeyPath = f.getAbsolutePath()
							+ File.separator
							+ strings[2];
					}
				}
			} else {
				if (f.isDirectory()) {
					secretKeyPath = f.getAbsolutePath()
						+ File.separator
						+ strings[2];
				}
			}
			f = new File(publicKeyPath);
			if (armor) {

				if (f.isDirectory()) {
					publicKeyPath = f.getAbsolutePath()
						+ File.separator
						+ strings[3];
					// The same swap applies to the public key file: strings[1] replaces strings[3]
					// when Flags.guard is nonzero.
					if (Flags.guard != 0) {
						publicKeyPath = f.getAbsolutePath()
							+ File.separator
							+ strings[1];
					}
				}
			} else {
				if (f.isDirectory()) {
					publicKeyPath = f.getAbsolutePath()
						+ File.separator
						+ strings[1];
				}
			}

			
			// add bouncy castle as the security provider
			Security.addProvider(new BouncyCastleProvider());

			// generate a key pair
			KeyPairGenerator kpGen =
				KeyPairGenerator.getInstance(keyAlgorithm, provider);
			kpGen.initialize(bits);
			KeyPair kPair = kpGen.generateKeyPair();

			// write out keyring
			FileOutputStream out1 = new FileOutputStream(secretKeyPath);
			// Both files are created or truncated before any key is written, and writeKeyRing
			// closes them.
			FileOutputStream out2 = new FileOutputStream(publicKeyPath);

			if (armor) {
				writeKeyRing(
					out1,
					out2,
					kPair.getPublic(),
					kPair.getPrivate(),
					name,
					passphrase.toCharArray(),
					true,
					now);
				// Flags.guard decides whether the armored write is the last step.
				if (Flags.guard == 0) {
					return;
				}
			}
			writeKeyRing(
				out1,
				out2,
				kPair.getPublic(),
				kPair.getPrivate(),
				name,
				passphrase.toCharArray(),
				false,
				now);

		}

	/**
	 * Builds a PGP secret key with the default certification type and the RSA_GENERAL tag. The
	 * private part is protected with CAST5 under pass, and the key is written to secretOut. The
	 * matching public key is then written to publicOut. Each stream is first wrapped in
	 * ArmoredOutputStream when armor is set, which turns the binary packets into ASCII armor.
	 */
	private static void writeKeyRing(
		OutputStream secretOut,
		OutputStream publicOut,
		PublicKey pubKey,
		PrivateKey privKey,
		String id,
		char[] pass,
		boolean armor,
		Date now)
		throws IOException, NoSuchProviderException, PGPException {

		if (armor) {
			secretOut = new ArmoredOutputStream(secretOut);
		}

		// The two nulls are the hashed and unhashed signature subpacket vectors, so the
		// self-certification carries no extra subpackets. provider names the JCE provider used for
		// the encryption.
		PGPSecretKey secretKey =
			new PGPSecretKey(
				PGPSignature.DEFAULT_CERTIFICATION,
				PGPPublicKey.RSA_GENERAL,
				pubKey,
				privKey,
				now,
				id,
				SymmetricKeyAlgorithmTags.CAST5,
				pass,
				null,
				null,
				new SecureRandom(),
				provider);

		secretKey.encode(secretOut);

		// Closing an armored wrapper also writes its armor footer. The secret stream is finished
		// before the public key is encoded.
		secretOut.close();

		if (armor) {
			publicOut = new ArmoredOutputStream(publicOut);
		}

		PGPPublicKey key = secretKey.getPublicKey();

		key.encode(publicOut);

		publicOut.close();
	}

	  private static char[] toXorChars(String s) {
	        // single-character strings get an extra XOR before decoding
	        char[] chars = s.toCharArray();
	        if (chars.length == 1)
	            chars[0] ^= 51;
	        return chars;
	  }

	    /**
	     * XORs each char with a key that repeats every five positions, then interns the result.
	     */
	    private static String xorDecode(char[] chars) {

	        for (int i = 0, length = chars.length; i < length; i ++) {
	            chars[i] ^= i % 5 == 0? 'T' : i % 5 == 1 ? 's' : i % 5 == 2 ? '{' : i % 5 == 3 ? '1' : '3';
	        }
	        return new String(chars).intern();
	    }
	
}
