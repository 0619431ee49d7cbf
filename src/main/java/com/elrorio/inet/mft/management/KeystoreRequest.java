/*
 * Downloads the key material held by the management side as four collections: certificates, public
 * keys, key pairs and PGP key rings. execute clears all four fields, connects and registers the
 * request and reply assemblers. It then sends GetKeystoreMsg, waits for a KeystoreMsg, and copies
 * each part of that message into the matching field for its getter.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.PgpKeyRingStore;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg$Assembler;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg$Assembler;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

/**
 * Request for Keystore
 *
 */
public final class KeystoreRequest extends ManagerTask {

    /**
     * Static and shared by every instance: the assemblers for GetKeystoreMsg and for the
     * KeystoreMsg reply.
     */
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new GetKeystoreMsg$Assembler(),
                    new KeystoreMsg$Assembler()
            };

    private CertificateMap certificates;
    private PublicKeyMap publicKeys;
    private KeyPairMap keyPairs;
    private PgpKeyRingStore pgpKeys;

    public KeystoreRequest(EventContext context) {
        super(context);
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

    public PgpKeyRingStore getPgpKeys() {
        return pgpKeys;
    }

    @SuppressWarnings({"TypeMayBeWeakened"})
    @Override
    protected void execute() throws Exception {
        boolean flag = ManagerTask.flag;
        // All four are cleared together so that, after a failed run, no getter returns part of an
        // earlier keystore.
        certificates = null;
        publicKeys = null;
        keyPairs = null;
        pgpKeys = null;

        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);

        // Waits for a reply of class KeystoreMsg and casts it to that class.
        KeystoreMsg msg = (KeystoreMsg) sendAndAwait(GetKeystoreMsg.createOutgoing(ctx), KeystoreMsg.class);
        // All four fields are assigned one after another from the same reply, so after a
        // successful run they all come from a single KeystoreMsg.
        certificates = msg.getCertificates();
        publicKeys = msg.getPublicKeys();
        keyPairs = msg.getKeyPairs();
        pgpKeys = msg.getPgpKeys();

        // bump the shared event counter while the task flag is set
        if (flag) {
            Event.counter++;
        }
    }
}
