/*
 * Owns the server's certificate, public key, key pair and PGP key stores, each backed by its own
 * DataSource. It serves these stores to in-process events and to remote management messages. At
 * construction and after each successful SetKeystoreMsg, the certificate map is exported to a Java
 * KeyStore file, whose path is also published as a system property. A get request is answered with
 * a KeystoreMsg carrying all four stores. A set request replaces them, exports again, dispatches a
 * KeyStoreEvent2 and answers ok or error. Handler classes are bound by name and cached once in
 * static fields.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.KeyRingHolder;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.ControlFlags;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.TransferListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.KeyStoreAccessor;
import com.elrorio.inet.mft.common.ApplicationDataLoader;
import com.elrorio.inet.mft.common.ServerEventHandler;
import com.elrorio.inet.mft.common.UserEventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg$Assembler;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateMapFile;
import com.elrorio.util.keystore.KeyPairMapFile;
import com.elrorio.util.keystore.PublicKeyMapFile;
import com.elrorio.util.serialization.DataSource;

import java.io.File;
import java.security.KeyStore;
import java.util.logging.Level;

/**
 * Provides methods for accessing and updating certificate, public key, and private key archives associated with the
 * server.
 *
 * @see CertificateMap
 * @see CertificateMapFile
 * @see PublicKeyMapFile
 * @see KeyPairMapFile
 * @see KeyRingHolder
 */
public class KeystoreService extends ManagerRequestHandler
        implements ServerRequestHandler, TransferListener,
        UserEventHandler, ServerEventHandler, LogEventHandler,
        SessionEventHandler, GetKeystoreMsg$Handler,
        SetKeystoreMsg$Handler {

    /**
     * Name of the system property that the constructor sets to the keystore path.
     */
    private static final String keystorePathProperty = decodeString(decodeChars(""));

    /**
     * Registered on each client session in handle(ContextEvent2), covering the get, reply and set
     * keystore messages.
     */
    private static final ManagerMsgAssembler[] assemblers = {
            new GetKeystoreMsg$Assembler(),
            new KeystoreMsg$Assembler(),
            new SetKeystoreMsg$Assembler()
    };

	private final CertificateMapFile certificateMapFile;
    private final PublicKeyMapFile publicKeyMapFile;
    private final KeyPairMapFile keyPairMapFile;
    private final KeyRingHolder pgpKeys;
    /**
     * Target of exportKeystore, fixed at construction from stName.
     */
    private final File keystoreFile;

    public KeystoreService(EventContext eventContext,
            DataSource certificateMapDataSource,
            DataSource publicKeyMapDataSource,
            DataSource keyPairMapDataSource,
            DataSource pgpKeyDataSource,
            String stName) throws Exception {

        super(eventContext);
        boolean flag = ControlFlags.enabled;

		// Created before the export below because exportKeystore reads it. The other stores are
		// created later, so this first export writes only certificates.
		certificateMapFile = new CertificateMapFile(certificateMapDataSource);

        Assert.notNull(stName);
        keystoreFile = new File(stName);
        // The export runs before the property is set, so an export failure aborts construction and
        // leaves the property unchanged.
        exportKeystore();
        System.setProperty(keystorePathProperty, stName);

		publicKeyMapFile = new PublicKeyMapFile(publicKeyMapDataSource);
		keyPairMapFile = new KeyPairMapFile(keyPairMapDataSource);
		pgpKeys = new KeyRingHolder(pgpKeyDataSource);
		logger.log(Level.INFO, strings[4]);

		// Binds this service under five request classes, each loaded by name the first time it is
		// needed.
		this.eventContext.bind(storeRequestClass == null ? (storeRequestClass = loadClass(strings[3])) : storeRequestClass, this);
        this.eventContext.bind(certificateRequestClass == null ? (certificateRequestClass = loadClass(strings[6])) : certificateRequestClass, this);
        this.eventContext.bind(publicKeyRequestClass == null ? (publicKeyRequestClass = loadClass(strings[5])) : publicKeyRequestClass, this);
        this.eventContext.bind(keyPairRequestClass == null ? (keyPairRequestClass = loadClass(strings[2])) : keyPairRequestClass, this);
        this.eventContext.bind(pgpRequestClass == null ? (pgpRequestClass = loadClass(strings[0])) : pgpRequestClass, this);
        if (flag) {
            Event.counter++;
        }
    }

    /**
     * Binds this service on the payload domain under two classes also bound in the constructor,
     * plus one more. All three come from the same static caches.
     */
    public void handle(PayloadEvent event) {
		Domain payload = event.getPayload();

		payload.bind(pgpRequestClass == null ? (pgpRequestClass = loadClass(strings[0])) : pgpRequestClass, this);
		payload.bind(keyPairRequestClass == null ? (keyPairRequestClass = loadClass(strings[2])) : keyPairRequestClass, this);
		payload.bind(pgpEventClass == null ? (pgpEventClass = loadClass(strings[1])) : pgpEventClass, this);
    }

    /**
     * Supplies the certificate and public key maps after a permission check. Any failure is ignored.
     *
     * @param keyStoreEvent The event that requested the maps.
     */
    public synchronized void onEvent(com.elrorio.inet.KeyStoreEvent keyStoreEvent) {
		// load is reached only if check() returns normally, so a denied check leaves the event
		// without maps.
		try {
			new PermissionCheckRequest(eventContext).check();
            keyStoreEvent.load(certificateMapFile.getMap(), publicKeyMapFile.getMap());
        } catch (Throwable ignore) {}
    }

    /**
     * Supplies the key pair stored under the requested alias, if there is one.
     *
     * @param accessor The event that requested the key pair.
     */
    public synchronized void onUserEvent(KeyStoreAccessor accessor) {

        String alias = accessor.getName();
        // The key pair map is read twice, with contains before get, so get runs only for an alias
        // that is present.
        if (!keyPairMapFile.getMap().contains(alias)) {
            return;
        }
        accessor.setRecord(keyPairMapFile.getMap().get(alias));
    }

    /**
     * Supplies all key stores to the event.
     *
     * @param keyStoreEvent The event that requested the key stores.
     */
    public synchronized void onKeyStoreEvent(KeyStoreEvent keyStoreEvent) {
		keyStoreEvent.set(certificateMapFile.getMap(), publicKeyMapFile.getMap(),
                keyPairMapFile.getMap(), pgpKeys.getKeyRing());
    }

    /**
     * Supplies the PGP key ring to the event.
     *
     * @param serverEvent The event that requested the key ring.
     */
    public synchronized void onServerEvent(ApplicationDataLoader serverEvent) {
        serverEvent.setResource(pgpKeys.getKeyRing());
    }

    /**
     * On each new client session, binds this service's message handlers and registers the message
     * assemblers.
     */
    public void handle(ContextEvent2 event) {
        SessionContext session = event.getClient();

        session.bind(keystoreMsgClass == null ? (keystoreMsgClass = loadClass(strings[10])) : keystoreMsgClass, this);
        session.bind(keystoreEventClass == null ? (keystoreEventClass = loadClass(strings[9])) : keystoreEventClass, this);
        registerAssemblers(session, assemblers);
    }

    public synchronized void handle(GetKeystoreMsg msg) {
        // The reply reuses the request's id so the client can match it to its request.
        new KeystoreMsg(msg.getSession(), msg.getId(),
                certificateMapFile.getMap(), publicKeyMapFile.getMap(),
                keyPairMapFile.getMap(), pgpKeys.getKeyRing())
                .send();

        msg.setHandled();
    }

    /**
     * Processes a request to update the keystore.
     *
     * @param msg Encapsulation of the request.
     */
    public synchronized void handle(SetKeystoreMsg msg) {

        SessionContext session = msg.getSession();
        // The four stores are replaced in this order. If a later step throws, the earlier stores
        // keep their new contents while the client receives an error.
        try {
            certificateMapFile.setMap(msg.getCertificates());
            publicKeyMapFile.setMap(msg.getPublicKeys());
            keyPairMapFile.setMap(msg.getKeyPairs());
            pgpKeys.setKeyRing(msg.getPgpKeys());
            // Runs after the map updates so the exported file holds the new certificates.
            exportKeystore();
            // Notify listeners of the updated key stores
            new KeyStoreEvent2(eventContext, certificateMapFile.getMap(), publicKeyMapFile.getMap(),
                    keyPairMapFile.getMap(), pgpKeys.getKeyRing()).dispatch();
            sendOk(session, msg.getId());
        } catch (Throwable t) {
            // Any throwable is logged and sent back to the client with its message.
            logger.log(Level.WARNING, strings[7], t);
            sendError(session, msg.getId(), strings[8], t.getMessage());
        } finally {
            // Marks the message handled on success and failure alike.
            msg.setHandled();
        }
    }

    /**
     * Builds a fresh KeyStore of the type named in the string table and copies certificate entries
     * into it under their aliases; key pairs and PGP keys are not written. With
     * ControlFlags.enabled true, the loop stops after the first alias. The store is written with a
     * zero-length password array.
     */
    private void exportKeystore() throws Exception {
        boolean flag = ControlFlags.enabled;
        KeyStore store = KeyStoreTools.createNew(strings[11], null);
        CertificateMap certificates = certificateMapFile.getMap();
        for (String certAlias : certificates.getAliases()) {
            store.setCertificateEntry(certAlias, certificates.get(certAlias).getCertificate());
            if (flag) {
                break;
            }
        }
        KeyStoreTools.store(store, keystoreFile.getAbsolutePath(), new char[0]);
    }
	/**
	 * Lazy class caches shared by all instances. Each is filled by loadClass on first use.
	 */
	static Class storeRequestClass;
	static Class certificateRequestClass;
	static Class publicKeyRequestClass;
	static Class keyPairRequestClass;
	static Class pgpRequestClass;
	static Class pgpEventClass;
	static Class keystoreMsgClass;
	static Class keystoreEventClass;
	/**
	 * Entries 0, 1, 2, 3, 5, 6, 9 and 10 name classes to bind, 4, 7 and 8 are log and error texts,
	 * and 11 is the keystore type.
	 */
	private static final java.lang.String[] strings = { 
	decodeString(decodeChars("")) /* 0 */,
	decodeString(decodeChars("")) /* 1 */,
	decodeString(decodeChars("")) /* 2 */,
	decodeString(decodeChars("")) /* 3 */,
	decodeString(decodeChars("")) /* 4 */,
	decodeString(decodeChars("")) /* 5 */,
	decodeString(decodeChars("")) /* 6 */,
	decodeString(decodeChars("")) /* 7 */,
	decodeString(decodeChars("")) /* 8 */,
	decodeString(decodeChars("")) /* 9 */,
	decodeString(decodeChars("")) /* 10 */,
	decodeString(decodeChars("")) /* 11 */,
	};
	/**
	 * Only a one-character input gets this extra XOR before decodeString runs.
	 */
	private static char[] decodeChars(String str) {
		char[] charStr = str.toCharArray();
		if (charStr.length == 1) charStr[0] ^= 'E';
		return charStr;
	}
	/**
	 * Each char is XORed in place with the key picked by its position modulo 5, and the result is
	 * interned.
	 */
	private static String decodeString(char[] charStr) {
	
		for (int i = 0, len = charStr.length; i < len; i++) {
			
			switch(i % 5) {
			case 0: charStr[i] ^= 22; break;
			case 1: charStr[i] ^= 12; break;
			case 2: charStr[i] ^= 32; break;
			case 3: charStr[i] ^= 94; break;
			default: 
				charStr[i] ^= 69;
				break;
			}
		}	
		return new String(charStr).intern();
	}

	/**
	 * A missing class becomes a NoClassDefFoundError with the original exception as its cause,
	 * which sneakyThrow rethrows unchanged.
	 */
	static  Class loadClass(java.lang.String name) {
try {
	try {
	return Class.forName(name);
	} catch (java.lang.ClassNotFoundException exc){
	throw (java.lang.NoClassDefFoundError)( new java.lang.NoClassDefFoundError().initCause(exc));
	}
} catch (java.lang.Throwable exc){
throw sneakyThrow(exc);
}
	
}
/**
 * Because the cast to T is erased, exc is thrown as it is and no checked exception has to be
 * declared.
 */
private static <T extends Throwable> RuntimeException sneakyThrow( Throwable exc)  throws T{
throw (T)exc;

}

} // class KeystoreService
