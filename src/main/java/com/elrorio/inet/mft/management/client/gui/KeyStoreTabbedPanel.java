/*
 * Tabbed panel that groups three key editors: one for key pairs, one for certificates and public
 * keys, and one for a PGP key ring store. The constructor builds each sub-panel from the data it
 * is given and then adds them as tabs. Each getter delegates to the sub-panel that owns that data.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.PgpKeyRingStore;
import com.elrorio.inet.mft.management.client.gui.pgpkeys.KeyRingPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeyStoreTabbedPanel extends TabbedContentPanel {

    private final KeyStorePanel keyStorePanel;
    /**
     * Fully qualified because another class also named KeyStorePanel, from this package, is used
     * for keyStorePanel.
     */
    private final com.elrorio.inet.mft.management.client.gui.certificates.KeyStorePanel certPanel;
    private final KeyRingPanel keyRingPanel;

    public KeyStoreTabbedPanel(
        EventContext context,
        CertificateMap certificateMap,
        PublicKeyMap publicKeyMap,
        KeyPairMap keyPairMap,
        PgpKeyRingStore pgpKeyRingStore,
        String[] defaultAliases
    ) {
        super(context);
        // Built from the key pair map, and it is the source that getKeyPairMap reads from.
        certPanel = new com.elrorio.inet.mft.management.client.gui.certificates.KeyStorePanel(this.context, keyPairMap);
        keyStorePanel = new KeyStorePanel(this.context, certificateMap, publicKeyMap, defaultAliases);
        keyRingPanel = new KeyRingPanel(this.context, pgpKeyRingStore);
        addTabs();
    }

    public CertificateMap getCertificateMap() {
        return keyStorePanel.getCertificateMap();
    }

    public PublicKeyMap getPublicKeyMap() {
        return keyStorePanel.getPublicKeyMap();
    }

    public KeyPairMap getKeyPairMap() {
        return certPanel.getKeyPairMap();
    }

    /**
     * Returns the whole PGP key ring store held by the key ring panel.
     */
    public PgpKeyRingStore getCertificate() {
        return keyRingPanel.getKeyRings();
    }

    private void addTabs() {
        // Tabs appear in insertion order: key pairs, then certificates and public keys, then PGP
        // key rings. Each tab is titled with its panel's toString.
        tabs.addTab(certPanel.toString(), certPanel);
        tabs.addTab(keyStorePanel.toString(), keyStorePanel);
        tabs.addTab(keyRingPanel.toString(), keyRingPanel);
    }
}
