/*
 * Panel that hands ClassNameRenderer one resource key, computed once when the class loads and
 * shared by every instance.
 */
package com.elrorio.inet.mft.management.client.gui;

class DefaultDialogPanel extends ClassNameRenderer {

	private static final String resourceKey = fromXorChars(toXorChars(""));

	public DefaultDialogPanel() {
		super(resourceKey);
	}

	// String constants are stored in scrambled form and restored on class load.
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4d;
		}
		return chars;
	}

	/**
	 * XORs each char with one of five keys picked by index modulo 5, so index 7 uses key 71, then
	 * interns the result.
	 */
	private static String fromXorChars(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 97;
					break;
				case 1:
					key = 42;
					break;
				case 2:
					key = 71;
					break;
				case 3:
					key = 24;
					break;
				default:
					key = 77;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
