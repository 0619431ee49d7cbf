/*
 * Exports the PGP key ring selected in the key ring panel to ASCII-armored files. actionPerformed
 * finds the selected public or secret ring, shows an options dialog, and repeats the export until
 * it succeeds or the user cancels. A secret ring is written re-encrypted under the chosen password
 * to the key file and, when a public key path is given, also as a public ring regenerated from its
 * secret keys; a public ring is written unchanged to the public key path. Each writer returns true
 * for an unusable path, so a skipped output does not count as failure, and it logs and returns
 * false on any exception.
 */
package com.elrorio.inet.mft.management.client.gui.pgpkeys;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

public class ExportKeyAction extends ContextAction {

    /**
     * Index 0 and 1 go to the action constructor, 2 names the logger, 3 titles the dialog, 4 is
     * passed where the Bouncy Castle calls take a provider name, 5 and 6 are log messages, and 7
     * and 8 go to the overwrite confirmation.
     */
    private static final String[] labels = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    private final KeyRingPanel tabs;
    private final Logger logger;


    public ExportKeyAction(EventContext context, KeyRingPanel tabs) {
        super(context, labels[0], labels[1]);
        Assert.notNull(tabs);
        this.tabs = tabs;
        this.logger = Logger.getLogger(labels[2]);
    }


    public void actionPerformed(ActionEvent event) {
        Object keyRing = selectedKeyRing();
        if(keyRing == null) {
            return;
        }

        // The panel is told whether the ring is secret.
        KeyOptionsPanel optionsPanel = new KeyOptionsPanel(context, keyRing instanceof PGPSecretKeyRing);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, labels[3]).toString(), optionsPanel, context);

        boolean success = false;
        // The same options panel is reused on each pass; the loop ends on the first successful
        // export or when confirm returns false.
        while(!success && dialog.confirm()) {
            success = exportKeyRing(
              keyRing,
              optionsPanel.getKeyFilePath(),
              optionsPanel.getPassword(),
              optionsPanel.getPublicKeyPath()
            );
        }
    }


    private Object selectedKeyRing() {
        JPanel selectedPanel = tabs.getSelectedPanel();

        if(selectedPanel instanceof PublicKeyRingTab) {
            PublicKeyRingTab ringTab = (PublicKeyRingTab)selectedPanel;
            return ringTab.getKeyRing();
        } else if(selectedPanel instanceof SecretKeyRingTab) {
            SecretKeyRingTab keyRingTab = (SecretKeyRingTab)selectedPanel;
            return keyRingTab.getKeyRing();
        }

        return null;
    }


    /**
     * Anything that is not a secret ring is cast to a public ring. With && short-circuiting, a
     * failed secret-ring write means the public file is not attempted.
     */
    private boolean exportKeyRing(Object keyRing, String keyPath, char[] password, String publicKeyPath) {
        if(keyRing instanceof PGPSecretKeyRing) {
            PGPSecretKeyRing secretKeyRing = (PGPSecretKeyRing)keyRing;
            return
              this.exportSecretRing(secretKeyRing, keyPath, password) &&
              this.exportKeyPairRing(secretKeyRing, publicKeyPath);
        } else {
            PGPPublicKeyRing publicKeyRing = (PGPPublicKeyRing)keyRing;
            return this.exportPublicRing(publicKeyRing, publicKeyPath);
        }
    }


    /**
     * A copy is made through an encode/decode round trip, so the selected ring itself is not
     * modified. Each secret key is re-encrypted from a null old passphrase to the new password
     * with CAST5. If KeyRingPanel.dirty is set, the loop stops, and keys it has not reached are
     * written as they were in the copy.
     */
    private boolean exportSecretRing(PGPSecretKeyRing secretKeyRing, String keyPath, char[] password) {
        if(!StringTools.isValidString(keyPath)) {
            return true;
        }

        FileOutputStream fos = null;
        ArmoredOutputStream aos = null;

        try {
            if(!canWriteFile(keyPath)) {
                return false;
            }

            fos = new FileOutputStream(keyPath);
            aos = new ArmoredOutputStream(fos);
            PGPSecretKeyRing newRing = new PGPSecretKeyRing(secretKeyRing.getEncoded());

            Iterator keys = newRing.getSecretKeys();
            while(keys.hasNext()) {
                PGPSecretKey key = (PGPSecretKey)keys.next();
                key = PGPSecretKey.copyWithNewPassword(key, null, password, PGPEncryptedData.CAST5, new SecureRandom(), labels[4]);
                // Both calls return new objects rather than changing their arguments, so key and
                // newRing must be reassigned.
                newRing = PGPSecretKeyRing.insertSecretKey(newRing, key);
                if(KeyRingPanel.dirty) break;
            }

            newRing.encode(aos);
            return true;
        } catch(Exception exception) {
            logger.log(Level.WARNING, labels[5], exception);
            return false;
        } finally {
            // The armored stream is closed first, so its armor trailer is written before the file
            // stream closes.
            IOTools.close(aos);
            IOTools.close(fos);
        }
    }


    private boolean exportPublicRing(PGPPublicKeyRing publicKeyRing, String keyPath) {
        if(!StringTools.isValidString(keyPath)) {
            return true;
        }

        FileOutputStream fos = null;
        ArmoredOutputStream aos = null;

        try {
            if(!canWriteFile(keyPath)) {
                return false;
            }

            fos = new FileOutputStream(keyPath);
            aos = new ArmoredOutputStream(fos);
            publicKeyRing.encode(aos);
            return true;
        } catch(Exception exception) {
            logger.log(Level.WARNING, labels[6], exception);
            return false;
        } finally {
            IOTools.close(aos);
            IOTools.close(fos);
        }
    }


    /**
     * Builds a fresh public ring instead of copying one. The master key pair comes from the ring's
     * first public and secret key, with the private key extracted under a null passphrase, and it
     * is certified with the master's first user ID. A master key with no user ID makes next()
     * throw, which is logged and returns false.
     */
    private boolean exportKeyPairRing(PGPSecretKeyRing secretKeyRing, String publicKeyPath) {
        if(!StringTools.isValidString(publicKeyPath)) {
            return true;
        }

        FileOutputStream fos = null;
        ArmoredOutputStream aos = null;

        try {
            fos = new FileOutputStream(publicKeyPath);
            aos = new ArmoredOutputStream(fos);
            PGPPublicKey masterPublicKey = secretKeyRing.getPublicKey();
            PGPSecretKey masterKey = secretKeyRing.getSecretKey();
            PGPKeyPair pgpKeyPair = new PGPKeyPair(masterPublicKey, masterKey.extractPrivateKey(null, labels[4]));

            Iterator userIDs = pgpKeyPair.getPublicKey().getUserIDs();
            // The NULL cipher and null passphrase concern only the secret ring, and this method
            // only ever generates the public ring.
            PGPKeyRingGenerator ringGenerator = new PGPKeyRingGenerator(
              PGPSignature.DEFAULT_CERTIFICATION, pgpKeyPair, userIDs.next().toString(), PGPEncryptedData.NULL, null,
              true, null, null, new SecureRandom(), labels[4]
            );

            int index = 0;
            Iterator keys = secretKeyRing.getSecretKeys();
            while(keys.hasNext()) {
                PGPSecretKey key = (PGPSecretKey)keys.next();
                // Skips the first key, the master, which is already in the generator; for keys
                // [master, sub1, sub2], index 0 is skipped and sub1 and sub2 are added as subkeys.
                if(index++ == 0) continue;
                pgpKeyPair = new PGPKeyPair(key.getPublicKey(), key.extractPrivateKey(null, labels[4]));
                ringGenerator.addSubKey(pgpKeyPair);
                if(KeyRingPanel.dirty) break;
            }

            PGPPublicKeyRing publicKeyRing = ringGenerator.generatePublicKeyRing();
            publicKeyRing.encode(aos);
            return true;
        } catch(Exception exception) {
            logger.log(Level.WARNING, labels[6], exception);
            return false;
        } finally {
            IOTools.close(aos);
            IOTools.close(fos);
        }
    }


    /**
     * True when the file does not exist; otherwise the user decides. A refusal returns false,
     * which keeps the dialog loop running.
     */
    private boolean canWriteFile(String filePath) {
        File file = new File(filePath);
        return !file.exists() || confirmOverwrite(file.getAbsolutePath());
    }


    private boolean confirmOverwrite(String absolutePath) {
        Confirmation confirmation = new Confirmation(context, labels[8], labels[7]);
        return confirmation.show(absolutePath);
    }


    // Decodes the masked string constants of this class.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR before decode.
            chars[0] ^= 0x3f;
        }
        return chars;
    }


    /**
     * The masks cycle through 40, 57, 46, 51 and 63 by index modulo 5; for example, index 4 gives
     * mask 63.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 40;
                    break;
                case 1:
                    mask = 57;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 51;
                    break;
                default:
                    mask = 63;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
