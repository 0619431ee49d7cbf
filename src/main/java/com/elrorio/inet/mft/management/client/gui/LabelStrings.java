/*
 * Holds label keys as public string constants, each produced once during class initialization by
 * passing a literal through toXorArray and then decode. The private constructor prevents
 * instances, so the class serves only as a namespace for these keys.
 */
package com.elrorio.inet.mft.management.client.gui;

public class LabelStrings {

	public static final String KEY_A = decode(toXorArray(""));

	public static final String KEY_B = decode(toXorArray(""));

	public static final String KEY_C = decode(toXorArray(""));

	public static final String KEY_D = decode(toXorArray(""));

	public static final String KEY_E = decode(toXorArray(""));

	public static final String KEY_F = decode(toXorArray(""));

	public static final String KEY_G = decode(toXorArray(""));

	public static final String KEY_H = decode(toXorArray(""));

	public static final String KEY_I = decode(toXorArray(""));

	public static final String KEY_J = decode(toXorArray(""));

	public static final String KEY_K = decode(toXorArray(""));

	public static final String KEY_L = decode(toXorArray(""));

	private LabelStrings() {}

	/**
	 * Only a one-character literal is pre-masked, with 81. Combined with the mask of 101 that
	 * decode applies at index 0, it ends up XORed with 101 ^ 81 = 52.
	 */
	private static char[] toXorArray(String text) {
		char[] xor = text.toCharArray();
		if (xor.length == 1) {
			xor[0] = (char)(xor[0] ^ 81);
		}
		return xor;
	}

	/**
	 * Each character is XORed with one of five keys chosen by its index modulo 5, so index 5 uses
	 * 101 again and index 9 uses 81. The array is changed in place, and the string built from it
	 * is interned.
	 */
	private static String decode(char[] encoded) {
		int len = encoded.length;
		for (int i = 0; i < len; ++i) {
			int j = i % 5;
			switch (j) {
				case 0: {
					encoded[i] = (char)(encoded[i] ^ 101);
					break;
				}
				case 1: {
					encoded[i] = (char)(encoded[i] ^ 11);
					break;
				}
				case 2: {
					encoded[i] = (char)(encoded[i] ^ 86);
					break;
				}
				case 3: {
					encoded[i] = (char)(encoded[i] ^ 123);
					break;
				}
				default: {
					encoded[i] = (char)(encoded[i] ^ 81);
					break;
				}
			}
		}
		return new String(encoded).intern();
	}
}
