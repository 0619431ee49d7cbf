package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

/**
 * A message containing the parameters for edit virtual path request.
 *
 * @see EditVirtualPathMsg$Handler
 */
public class EditVirtualPathMsg extends AddVirtualPathMsg {

	private static final String name;

	public EditVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext) {
		super(requestContext, responseContext);
	}

	public String getName() {
		return name;
	}

	@Override
	protected void accept(EventHandler handler) {
		((EditVirtualPathMsg$Handler) handler).handle(this);
	}

	// First step of decoding an obfuscated string constant.
	private static char[] decodeToChars(
			final String s) {
			final char[] chars = s.toCharArray();
			if (chars.length == 1) {
			final int n = 0;
			chars[n] ^= 0x6E;
			}
			return chars;
			}

		// XORs each char with a 5-value key and returns the interned result.
		private static String decodeToString(
			final char[] array) {
			for (int length = array.length, i = 0; length > i; ++i) {
			final char[] array2 = array;
			final int n = i;
			final char c = array2[n];
			int n2 = 0;
			switch (i % 5) {
			case 0: {
			n2 = 108;
			break;
			}
			case 1: {
			n2 = 121;
			break;
			}
			case 2: {
			n2 = 60;
			break;
			}
			case 3: {
			n2 = 23;
			break;
			}
			default: {
			n2 = 110;
			break;
			}
			}
			array2[n] = (char)(c ^ n2);
			}
			return new String(array).intern();
			}
	static {
		name = decodeToString(decodeToChars(""));
	}
}
