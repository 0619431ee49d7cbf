/*
 * Wraps a SetAccessRulesTask, which applies the given IP access rules to a domain, in a
 * LongTaskBase with a localized title. runAndCheck starts the task and then checks that it
 * succeeded.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetAccessRulesTask;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class AccessRulesTask extends LongTaskBase {

    public AccessRulesTask(EventContext context, String domain, IPAccessRule[] rules) {
		super(context, new StringResource(context, titleKey).toString(), 
				new SetAccessRulesTask(context, domain, rules));
    }

    /**
     * assertSuccess is called only after start returns. Anything that either call throws
     * propagates to the caller as a Throwable.
     */
    public void runAndCheck() throws Throwable {
        start();
        assertSuccess();
    }

    private static final String titleKey = xorDecode(toChars(""));

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray(); if (chars.length == 1) chars[0] ^= 0x7e; return chars;
	}

	/**
	 * XORs each char in place with one of five fixed keys, chosen by the index modulo 5, and then
	 * interns the resulting string.
	 */
	private static String xorDecode(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= (i % 5 == 0 ? 0x24 : i % 5 == 1 ? 0x40 : i % 5 == 2 ? 0x59 : i % 5 == 3 ? 0x70 : 0x7e);
		return new String(chars).intern();
	}

}
