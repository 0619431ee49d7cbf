/*
 * Manages JDBC-backed data store services. An ExecuteEvent with a matching descriptor produces a
 * JdbcDataStore for the session. A ServiceDescriptorEvent5 for an existing JdbcDataStore produces
 * a descriptor filled from that store's connection info. An access request is denied when an
 * existing store already yields an equal descriptor. All matching uses exact Class equality
 * against classes resolved lazily from the strings table, and handleClassQuery advertises the data
 * store class.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.datastore.JdbcDataStore;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.List;
import java.util.logging.Level;

public class WebConfigurationProvider extends AbstractServiceHandler implements FileStoreQueryHandler {

	static Class requestClass;
	static Class eventClass;
	static Class descriptorClass;
	/**
	 * By use, entries 0, 1 and 3 are class names, entry 2 is text placed in the denial message,
	 * and entry 4 is the warning log text.
	 */
	private static final String strings[] = {
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
	};

	public WebConfigurationProvider(EventContext context, String descriptorFile, DataFileFactory factory) {
		super(context, descriptorFile, factory);
		// Binds the event class once, right after the superclass constructor.
		bindEvents();
	}

	public synchronized void onDescriptorRequest(ExecuteEvent e) {
		if (!isSupported(e.getServiceDescriptor())) {
			return;
		}
		try {
			// The permission check comes before the cast and the store creation. If
			// descriptorClass is not a DBStoreServiceDescriptor type, the resulting
			// ClassCastException lands in the Throwable branch as a ServerException.
			checkPermission(e, requestClass == null ? (requestClass = loadClass(strings[1])) : requestClass);
			DBStoreServiceDescriptor serviceDescriptor = (DBStoreServiceDescriptor) e.getServiceDescriptor();
			JdbcDataStore dbStore = new JdbcDataStore(
					e.getSession(),
					serviceDescriptor
			);
			e.setResponse(dbStore);
		} catch (final PermissionException ex) {
			ServerFlags sf = new ServerFlags();
			e.setError(sf);
		} catch (final Throwable th) {
			log.log(Level.WARNING, strings[4], th);
			e.setError(new ServerException(th));
		}
	}

	public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 n) {
		if (!isMessageSupported(n.getRequest())) {
			return;
		}
		// The cast relies on isMessageSupported having matched the exact class held in
		// requestClass.
		JdbcDataStore dbStore = (JdbcDataStore) n.getRequest();
		DBStoreServiceDescriptor serviceDescriptor = new DBStoreServiceDescriptor();
		// The new descriptor starts empty and is populated from the store's connection info.
		dbStore.fillConnectionInfo(serviceDescriptor);
		n.setServiceDescriptor(serviceDescriptor);
	}

	public synchronized void handleAccessEvent(ServiceAccessRequest e) {
		// Read once per call; when true, only the first existing store is compared.
		boolean mapperFlag = AbstractServiceHandler.shortCircuit;
		if (!isSupported(e.getDescriptor())) {
			return;
		}
		DBStoreServiceDescriptor serviceDescriptor = (DBStoreServiceDescriptor) e.getDescriptor();
		// Existing services are fetched by requestClass, and each is turned into a descriptor so
		// it can be compared with the requested one through equals.
		List dbStores = e.findAllServices(requestClass == null ? (requestClass = loadClass(strings[1])) : requestClass);
		int mappers = 0;
		for (int mapperFlagAtt = dbStores.size(); mappers < mapperFlagAtt; mappers++) {
			JdbcDataStore dbStore = (JdbcDataStore) dbStores.get(mappers);
			DBStoreServiceDescriptor composenameSD = new DBStoreServiceDescriptor();
			dbStore.fillConnectionInfo(composenameSD);
			// an existing store with an equal descriptor denies the new one
			if (serviceDescriptor.equals(composenameSD)) {
				// The message joins the store, strings[2] and the store's context; setDenied is
				// called once per match.
				PermissionException pe = new PermissionException((new StringBuffer()).append(dbStore).append(strings[2]).append(dbStore.getContext()).toString());
				e.setDenied(pe);
			}
			if (mapperFlag) {
				break;
			}
		}

	}

	public synchronized void handleClassQuery(ClassListEvent2 classQuery) {
		// Adds the data store class to the query's list.
		classQuery.addClass(requestClass == null ? (requestClass = loadClass(strings[1])) : requestClass);
	}

	protected void bindEvents() {
		super.bindEvents();
		eventContext.bind(eventClass == null ? (eventClass = loadClass(strings[3])) : eventClass, this);
	}

	protected boolean isSupported(ServiceDescriptor n) {
		// Matches the exact class against descriptorClass, so subclasses are rejected.
		return (descriptorClass == null ? (descriptorClass = loadClass(strings[0])) : descriptorClass).equals(n.getClass());
	}

	private boolean isMessageSupported(AbstractAuthenticationModule dms) {
		return (requestClass == null ? (requestClass = loadClass(strings[1])) : requestClass).equals(dms.getClass());
	}

	/**
	 * A missing class is rethrown as NoClassDefFoundError with the lookup failure as its cause,
	 * without a checked-exception declaration.
	 */
	static Class loadClass(String n) {
		try {
			try {
				return Class.forName(n);
			} catch (ClassNotFoundException cnfe) {
				throw (new NoClassDefFoundError()).initCause(cnfe);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// single-character strings get an extra XOR before the keyed pass in decodeString
	private static char[] decodeChars(String s) {
		char buffer[] = s.toCharArray();
		if (buffer.length == 1) {
			int i = 0;
			buffer[i] ^= 0x52;
		}
		return buffer;
	}

	/**
	 * XORs each char in place with the key char for i % 5 and returns the interned string.
	 */
	private static String decodeString(char buffer[]) {
		int i = 0;
		int mapperFlag;
		for (int mapperFlagAtt = buffer.length; i < (mapperFlag = mapperFlagAtt); i++) {
			char ac[] = buffer;
			int j = i;
			char c = buffer[i];
			char c1;
			switch (i % 5) {
				case 0: // '\0'
					c1 = '|';
					break;

				case 1: // '\001'
					c1 = '\023';
					break;

				case 2: // '\002'
					c1 = ',';
					break;

				case 3: // '\003'
					c1 = 'h';
					break;

				default:
					c1 = '\u0052';
					break;
			}

			ac[j] = (char) (c ^ c1);
		}

		return (new String(buffer)).intern();
	}

	/**
	 * Never returns normally; unsafecast throws the given Throwable unchanged.
	 */
	private static RuntimeException rethrow(Throwable throwable) {
		return WebConfigurationProvider.<RuntimeException>unsafecast(throwable);
	}

	private static <T extends Throwable> T unsafecast(Throwable v) throws T {
		throw (T) v;
	}
}
