/*
 * Connects file log services to the GUI. On construction the handler binds itself in the given
 * event context for two event classes, which are loaded by name and cached in static fields. A
 * service event that carries a file log descriptor gets a panel built from that descriptor. A
 * descriptor event whose type equals a third cached class gets an empty panel added as a handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class FileLogServiceHandler
		implements ServiceEventHandler2, TransferEventHandler {

	/**
	 * Class names, each decoded once at class initialization. Entries 0 and 1 name the two classes
	 * bound in the constructor, and entry 2 names the type that handle compares against.
	 */
	private static final String[] classNames = new String[] {
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")) 
	};

	private final EventContext context;

	static Class serviceEventClass;
	static Class logEventClass;
	static Class fileLogServiceClass;
	public static int flag;

	public FileLogServiceHandler(EventContext context) {
		Assert.notNull(context);
		this.context = context;
		// Each conditional loads its class only while the static field is still null and stores
		// the result, so later instances reuse the cached class instead of loading it again.
		this.context.bind(serviceEventClass == null
			? serviceEventClass = loadClass(classNames[0])
			: serviceEventClass, this);
		this.context.bind(logEventClass == null
			? logEventClass = loadClass(classNames[1])
			: logEventClass, this);
	}

	/**
	 * Only file log descriptors get a panel; for any other descriptor the event is left untouched.
	 */
	public void handleServiceEvent(ServiceEvent2 event) {
		ServiceDescriptor descriptor = event.getDescriptor();
		if (descriptor instanceof FileLogServiceDescriptor) {
			event.setPanel(new FileLogServicePanel(context, (FileLogServiceDescriptor)descriptor));
		}
	}

	public void handle(DescriptorEvent event) {
		Class type = event.getType();
		if ((fileLogServiceClass == null
			? fileLogServiceClass = loadClass(classNames[2])
			: fileLogServiceClass).equals(type)) {
			event.addHandler(new FileLogServicePanel(context));
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps it as its
	 * cause, so the lazy lookups in field expressions need no throws clause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

	/**
	 * A one-character input is XORed with 31 here, and decode then XORs index 0 with 26, so its
	 * net mask is 26 ^ 31 = 5. Longer inputs pass through unchanged.
	 */
	private static char[] toXorArray(String text) {
		char[] xor = text.toCharArray();
		if (xor.length == 1) {
			xor[0] = (char)(xor[0] ^ 31);
		}
		return xor;
	}

	/**
	 * Undoes a repeating five-key XOR in place, where index i uses the key for i % 5 (index 7 gets
	 * 100), and returns the interned result.
	 */
	private static String decode(char[] encoded) {
		int len = encoded.length;
		for (int i = 0; i < len; ++i) {
			int j = i % 5;
			switch (j) {
				case 0: {
					encoded[i] = (char)(encoded[i] ^ 26);
					break;
				}
				case 1: {
					encoded[i] = (char)(encoded[i] ^ 126);
					break;
				}
				case 2: {
					encoded[i] = (char)(encoded[i] ^ 100);
					break;
				}
				case 3: {
					encoded[i] = (char)(encoded[i] ^ 94);
					break;
				}
				default: {
					encoded[i] = (char)(encoded[i] ^ 31);
					break;
				}
			}
		}
		return new String(encoded).intern();
	}
}
