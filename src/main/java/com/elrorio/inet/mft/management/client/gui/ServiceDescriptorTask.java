/*
 * Wraps a SetEventServiceTask, which applies a ServiceDescriptor to a domain, in a LongTaskBase
 * titled by a localized resource. runAndCheck starts the task and then asserts that it succeeded.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetEventServiceTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceDescriptorTask extends LongTaskBase {

    public ServiceDescriptorTask(EventContext context, String domain, ServiceDescriptor descriptor) {
		super(context, new StringResource(context, titleKey).toString(), 
				new SetEventServiceTask(context, domain, descriptor));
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
		char[] chars = s.toCharArray(); if (chars.length == 1) chars[0] ^= 0x4e; return chars;
	}

	/**
	 * XORs each char in place with one of five fixed keys, chosen by the index modulo 5, and then
	 * interns the resulting string.
	 */
	private static String xorDecode(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= (i % 5 == 0 ? 0x7b : i % 5 == 1 ? 0x56 : i % 5 == 2 ? 0x3a : i % 5 == 3 ? 0x38 : 0x4e);
		return new String(chars).intern();
	}

}
