/*
 * Shows a key store editor, a KeyStoreTabbedPanel built from certificate, public key, key pair and
 * PGP key ring data plus key names, inside a StandardDialog with a fixed size. Callers read the
 * results back through the getters, which all delegate to that panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.PgpKeyRingStore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.resources.StringResource;

public final class KeyStoreDialog
        extends StandardDialog {

    private static final String title = decodeXor(toXorChars(""));

    public KeyStoreDialog(
            EventContext context, CertificateMap certificateMap, PublicKeyMap publicKeyMap,
            KeyPairMap keyPairMap, PgpKeyRingStore certificate, String[] keyNames
    ) {
        super(null, new StringResource(context, title).toString(),
                new KeyStoreTabbedPanel(context, certificateMap, publicKeyMap, keyPairMap,
                        certificate, keyNames), context);
        // packed is cleared together with the explicit setSize, after the superclass constructor
        // has already received the panel.
        packed = false;
        setSize(700, 500);
    }

    public CertificateMap getCertificates() {
        // The cast relies on content being the KeyStoreTabbedPanel passed to the superclass
        // constructor.
        return ((KeyStoreTabbedPanel) content).getCertificateMap();
    }

    public PublicKeyMap getPublicKeys() {
        return ((KeyStoreTabbedPanel) content).getPublicKeyMap();
    }

    public KeyPairMap getKeyPairs() {
        return ((KeyStoreTabbedPanel) content).getKeyPairMap();
    }

    public PgpKeyRingStore getSettings() {
        // Returns the panel's PgpKeyRingStore, which the panel exposes as getCertificate.
        return ((KeyStoreTabbedPanel) content).getCertificate();
    }

    /**
     * Only a one-character input is pre-XORed with '3', so that char is XORed twice in total.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ '3');
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 (71, 99, 83, 68, '3'), then
     * interns the result.
     */
    private static String decodeXor(char[] chars) {
        for (int i = 0, s = chars.length; i < s; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 71 :
                    (i % 5 == 1 ? 99 :
                            (i % 5 == 2 ? 83 :
                                    (i % 5 == 3 ? 68 :
                                            (char) '3')))));
        }
        return new String(chars).intern();
    }

}
