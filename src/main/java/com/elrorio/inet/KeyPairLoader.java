/*
 * Turns an armoured key text into a KeyPair. readLines checks that the first line starts with
 * beginPrefix plus getKeyType() plus delimiter, and that the last line starts with endPrefix plus
 * the same suffix. parseData reads the labelled header values and the body into an EncryptedValue.
 * If that value is encrypted, it is decrypted with the password and its IV using keyStore.
 * Subclasses supply the key type and turn the plain value into a KeyPairSpec, which generates the
 * pair.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

public abstract class KeyPairLoader implements KeyPairProvider {

	private static final String beginPrefix;
	private static final String endPrefix;
	private static final String delimiter;
	private static final String emptyString = "";
	private static final String keyLabel;
	private static final String algorithmLabel;
	private static final String emptyDefault = "";
	private static final String charset;

	/**
	 * Decodes the concatenated body lines in decodeBody.
	 */
	private final Base64 codec = new Base64();
	private final CipherRegistry keyStore = new CipherRegistry();
	public static int loopFlag;
	private static final String[] strings;

    static {
    	String[] values = new String[4];
		endPrefix = decode(toChars(emptyString));
		beginPrefix = decode(toChars(""));
		charset = decode(toChars(""));
		algorithmLabel = decode(toChars(""));
		delimiter = decode(toChars(""));
		keyLabel = decode(toChars(""));
		values[0] = decode(toChars(""));
		values[1] = decode(toChars(""));
		values[2] = decode(toChars(""));
		values[3] = decode(toChars(""));
		strings = values;
    }

    protected KeyPairLoader() {
    	// Registers an entry before any call to generateKeyPair, so each loader's own registry is
    	// ready for decrypt.
    	this.keyStore.register(strings[2], strings[3], 24);
    }

    public KeyPair generateKeyPair(byte[] data, String password) throws ProtocolException2 {
        Assert.notNull(data);
        Assert.notNull(password);
        // Runs outside the try, so a malformed input surfaces as IllegalArgumentException rather
        // than ProtocolException2.
        EncryptedValue value = parseData(data);
        try {
            if (value.isEncrypted()) {
                PasswordSpec spec = new PasswordSpec(password, value.getIv());
                value = value.decrypt(keyStore, spec);
            }
            return decodeKeyData(value).generateKeyPair();
        } catch (IOException ioe) {
        	// IO and security failures are both reported as ProtocolException2, carrying only the
        	// original message.
        	throw new ProtocolException2(ioe.getMessage());
		} catch (GeneralSecurityException gse) {
			throw new ProtocolException2(gse.getMessage());
		}
    }

    protected abstract String getKeyType();

    protected abstract KeyPairSpec decodeKeyData(EncryptedValue value) throws IOException;

    private EncryptedValue parseData(byte[] data) {
    	try {
			// Anything thrown from here to the return is replaced by an IllegalArgumentException
			// with strings[0]. This covers a missing begin line, an empty list at the end marker,
			// and bad hex digits.
			String[] lines = readLines(new String(data, charset));
			String[] keyTrim = StringTools.split(findValue(keyLabel, lines), emptyString, false);
			// The name is taken only when the split gives two or more parts; otherwise it is
			// emptyDefault.
			String name = (keyTrim.length >= 2)? keyTrim[0] : emptyDefault;
			String[] algTrim = StringTools.split(findValue(algorithmLabel, lines), emptyString, false);
			// With fewer than two parts, the algorithm falls back to strings[1] and the IV is an
			// empty array.
			String algorithm = (algTrim.length >= 2)? algTrim[0] : strings[1];
			byte[] iv = (algTrim.length >= 2)? hexToBytes(algTrim[1].trim()) : new byte[0];
			byte[] cipherText = decodeBody(lines);
			return new EncryptedValue(getKeyType(), name, algorithm, iv, cipherText);
		} catch (Exception e) {
			throw new IllegalArgumentException(strings[0]);
		}
    }

    private String[] readLines(String text) throws IOException {
    	int loop = loopFlag;
        BufferedReader reader = new BufferedReader(new StringReader(text));
        // Returns null for empty text, and the startsWith call then throws.
        String begin = reader.readLine();
        Assert.isTrue(begin.startsWith(beginPrefix + getKeyType() + delimiter),
                strings[0]);
        List list = new ArrayList();
        String line = reader.readLine();
        while (line != null) {
            list.add(line);
            line = reader.readLine();
            if (loop != 0) {
				break;
			}
        }
        // The last line collected is treated as the end marker and removed from the result. If no
        // lines follow the begin line, remove(-1) throws.
        String end = (String)list.remove(list.size() - 1);
        Assert.isTrue(end.startsWith(endPrefix + getKeyType() + delimiter),
                strings[0]);
        return (String[])list.toArray(new String[0]);
    }

    /**
     * Returns the trimmed remainder of the first line that starts with the label, or emptyString
     * when none does.
     */
    private String findValue(String label, String[] lines) {
    	int loop = loopFlag;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(label)) {
                return lines[i].substring(label.length()).trim();
            }
            if (loop != 0) {
				break;
			}
        }
        return emptyString;
    }

    private byte[] hexToBytes(String s) {
    	int loop = loopFlag;
        // The array holds half the string length, rounded down. Each byte comes from a two-digit
        // base-16 substring; for example, "1F" gives 31.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
            b[i/2] = (byte)Integer.parseInt(s.substring(i, i + 2), 16);
            if (loop != 0) {
				break;
			}
        }
        return b;
    }

    private byte[] decodeBody(String[] lines) {
    	int loop = loopFlag;
        StringBuffer body = new StringBuffer();
        int i = 0;
        // skip the header lines before the encoded body
        while (i < lines.length && lines[i].indexOf(emptyString) >= 0) {
            i++;
            if (loop != 0) {
				break;
			}
        }
        while (i < lines.length) {
            body.append(lines[i]);
            i++;
            if (loop != 0) {
				break;
			}
        }
        // The body lines are joined with no separators before decoding.
        return codec.decode(body.toString().toCharArray());
    }

    public boolean equals(Object o) {
        if (this == o) {
			return true;
		}
        if (o == null) {
			return false;
		}
        // Any two loaders of the same concrete class are equal, whatever their state.
        return (o.getClass().equals(getClass()));
    }
    
    private static char[] toChars(String s) {
    	char[] temp = s.toCharArray();
    	if (temp.length == 1) {
    		temp[0] = (char)(temp[0] ^ 0xd);
    	}
    	return temp;
    }

    // removes the XOR mask from a string constant
    private static String decode(char[] s) {
    	char[] temp = s;
    	for (int i = 0, n = temp.length; i < n; i++) {
    		temp[i] = (char)(temp[i] ^ 	(i % 5 == 0 ? (char)0xd :
    									(i % 5 == 1 ? (char)0x77 :
    									(i % 5 == 2 ? (char)0x1e :
    									(i % 5 == 3 ? (char)0x71 :
    									(char)0xd)))));
    	}
    	return new String(temp).intern();
    }

}
