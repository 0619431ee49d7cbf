/*
 * Imports a PGP key file chosen in a dialog into a KeyRingPanel. importKey first tries to read the
 * file as a secret key ring unlocked with the entered password. If that fails for any reason other
 * than a KeyExportException, it reopens the file and tries it as a public key ring. A
 * KeyExportException signals that the user ID already has a ring; it is shown to the user and does
 * not lead to the fallback. actionPerformed keeps reopening the dialog until an import succeeds or
 * the user cancels.
 */
package com.elrorio.inet.mft.management.client.gui.pgpkeys;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;

public class ImportKeyAction extends ContextAction {
    /**
     * Target panel, used to check for duplicate user IDs and to store whichever kind of ring is
     * read.
     */
    private final KeyRingPanel keyStore;
    private final Logger log;
    private static final String[] strings = {xor(xor("")), xor(xor("")),
            xor(xor("")), xor(xor("")),
            xor(xor("")), xor(xor("")),
            xor(xor("")), xor(xor("")),
            xor(xor(""))};

    public ImportKeyAction(EventContext eventContext, KeyRingPanel applicationRegistry) {
        super(eventContext, strings[6], strings[7]);
        Assert.notNull(applicationRegistry);
        this.keyStore = applicationRegistry;
        this.log = Logger.getLogger(strings[8]);
    }

    public void actionPerformed(ActionEvent actionEvent) {
        KeyFilePasswordPanel keyFilePasswordPanel = new KeyFilePasswordPanel(this.context);
        StandardDialog standardDialog = new StandardDialog(null, new StringResource(this.context, strings[5]).toString(), keyFilePasswordPanel, this.context);
        // A confirmed dialog goes to the loop condition; the loop ends only when importKey returns
        // true, and a cancel returns at once.
        do {
            if (standardDialog.confirm()) continue;
            return;
        } while (!this.importKey(keyFilePasswordPanel.getFilePath(), keyFilePasswordPanel.getPassword()));
    }

    private boolean importKey(String path, char[] password) {
        // Collects the secret-ring failure and then the public-ring failure, so both are logged
        // together only if both attempts fail.
        List<Exception> errors = new ArrayList<Exception>();
        try {
            this.importSecretKeyRing(path, password);
            return true;
        }
        catch (KeyExportException keyExportException) {
            this.showError(keyExportException.getMessage());
            return false;
        }
        catch (Exception exception) {
            errors.add(exception);
            try {
                // The file is parsed again from the start because the secret-ring attempt used and
                // closed its own stream.
                this.importPublicKeyRing(path);
                return true;
            }
            catch (KeyExportException keyExportException) {
                this.showError(keyExportException.getMessage());
                return false;
            }
            catch (Exception publicKeyException) {
                errors.add(publicKeyException);
                // Both parse attempts failed, so the user gets a general notice while the detailed
                // causes go only to the log.
                this.logErrors(errors);
                new Notification(this.context, strings[3], strings[4]).show();
                return false;
            }
        }
    }

    private void logErrors(List<Exception> errors) {
        boolean flag = KeyRingPanel.dirty;
        int index = 0;
        int size = errors.size();
        // Logs each collected exception at INFO level, stopping after the first one when
        // KeyRingPanel.dirty is set.
        while (index < size) {
            Exception exception = errors.get(index);
            this.log.log(Level.INFO, strings[1], exception);
            index++;
            if (flag) {
                break;
            }
        }
    }

    private void importSecretKeyRing(String path, char[] password) throws Exception {
        InputStream inputStream = null;
        try {
            // PGPUtil.getDecoderStream accepts both ASCII-armored and binary input, so either file
            // form can be read.
            inputStream = PGPUtil.getDecoderStream(new FileInputStream(path));
            PGPSecretKeyRing secretKeyRing = new PGPSecretKeyRing(inputStream);
            Iterator<PGPSecretKey> iterator = secretKeyRing.getSecretKeys();
            while (iterator.hasNext()) {
                // The dialog's password is used as the current passphrase to unlock each key; a
                // wrong password throws, and importKey then falls back to the public-ring attempt.
                PGPSecretKey secretKey = PGPSecretKey.copyWithNewPassword(iterator.next(), password, null, 0, new SecureRandom(), strings[0]);
                // insertSecretKey returns a new ring with the copied key in place of the old one,
                // so the variable must be reassigned.
                secretKeyRing = PGPSecretKeyRing.insertSecretKey(secretKeyRing, secretKey);
                if (KeyRingPanel.dirty) break;
            }
            // Uses the first user ID of the ring's master key; a ring with no user IDs throws here
            // and counts as an ordinary failure.
            String userId = (String)secretKeyRing.getSecretKey().getPublicKey().getUserIDs().next();
            if (this.keyStore.hasKeyRing(userId)) {
                throw new KeyExportException(userId, null);
            }
            this.keyStore.addSecretKeyRing(userId, secretKeyRing);
        }
        finally {
            IOTools.close(inputStream);
        }
    }

    private void importPublicKeyRing(String path) throws Exception {
        InputStream inputStream = null;
        try {
            inputStream = PGPUtil.getDecoderStream(new FileInputStream(path));
            PGPPublicKeyRing publicKeyRing = new PGPPublicKeyRing(inputStream);
            String userId = (String)publicKeyRing.getPublicKey().getUserIDs().next();
            // Same duplicate rule as the secret path, so an existing ID is never overwritten by a
            // public ring.
            if (this.keyStore.hasKeyRing(userId)) {
                throw new KeyExportException(userId, null);
            }
            this.keyStore.addPublicKeyRing(userId, publicKeyRing);
        }
        finally {
            IOTools.close(inputStream);
        }
    }

    private void showError(String message) {
        // Shares its title entry with the general failure notice, but adds the exception's message
        // as the detail.
        new Notification(this.context, strings[3], strings[2]).show(message);
    }

    private static char[] xor(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Only a one-character literal is changed; any other length is returned as is.
            chars[0] = (char)(chars[0] ^ 7);
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xor(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            // The key cycles through five values by character index, and the result is interned
            // like the table entries it builds.
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
