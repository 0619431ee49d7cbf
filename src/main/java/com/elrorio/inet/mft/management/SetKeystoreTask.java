/*
 * Sends a full set of key material to the manager in one message: certificates, public keys, key
 * pairs and a PGP key ring store. The constructor checks the four arguments with Assert.notNull in
 * declaration order, so the first null one stops construction. The getters return the stored
 * references as given. execute opens a session, registers the one assembler, and calls send
 * without waiting for any reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.PgpKeyRingStore;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

/**
 * Creates a task to set the specified keystore content.
 */
public final class SetKeystoreTask extends ManagerTask {

    /**
     * Static and shared by all instances; it contains only the assembler for the outgoing keystore
     * message.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new SetKeystoreMsg$Assembler()
    };

    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final PgpKeyRingStore keyStore;

    /**
     * All four arguments are required, because each one is checked with Assert.notNull before it
     * is assigned.
     */
    public SetKeystoreTask(EventContext eventContext, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, PgpKeyRingStore keyStore) {
        super(eventContext);
        Assert.notNull(certificates);
        this.certificates = certificates;
        Assert.notNull(publicKeys);
        this.publicKeys = publicKeys;
        Assert.notNull(keyPairs);
        this.keyPairs = keyPairs;
        Assert.notNull(keyStore);
        this.keyStore = keyStore;
    }

    public CertificateMap getCertificates() {
        return certificates;
    }

    public PublicKeyMap getPublicKeys() {
        return publicKeys;
    }

    public KeyPairMap getKeyPairs() {
        return keyPairs;
    }

    public PgpKeyRingStore getKeyStore() {
        return keyStore;
    }

    protected void execute() throws Exception {
        SessionContext sessionContext = createConnection();
        registerAssemblers(sessionContext, assemblers);
        // All four stores go into a single message, in the same order as the constructor
        // parameters.
        send(SetKeystoreMsg.createOutgoing(sessionContext, certificates, publicKeys, keyPairs, keyStore));
    }

}
