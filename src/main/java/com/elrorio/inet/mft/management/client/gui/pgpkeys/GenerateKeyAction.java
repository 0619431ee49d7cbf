/*
 * Lets the user generate a new PGP secret key ring from a dialog and adds it to a KeyRingPanel
 * under its user ID. actionPerformed shows the dialog and hands the entered name, email, algorithm
 * and key size to createAndStore. createAndStore builds the user ID and calls generateKeyRing,
 * which picks one of two Bouncy Castle paths; both paths get their JCA key pairs from
 * generateKeyPair. The dialog reopens until a ring is stored or the user cancels. Every label,
 * provider name, algorithm name and hex parameter comes from the static string table.
 */
package com.elrorio.inet.mft.management.client.gui.pgpkeys;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.jce.spec.ElGamalParameterSpec;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class GenerateKeyAction extends ContextAction {
    /**
     * Destination panel: createAndStore asks it whether a user ID already has a ring, then adds
     * the new secret ring to it.
     */
    private final KeyRingPanel keyStore;
    private final Logger log;
    /**
     * Built once at class load by passing each literal through both xor helpers; later code refers
     * to entries by index only.
     */
    private static final String[] strings = {xor(xor("")),
            xor(xor("")),
            xor(xor("")),
            xor(xor("")),
            xor(xor("")),
            xor(xor("")),
            xor(xor("")), xor(xor("")),
            xor(xor("")), xor(xor("")),
            xor(xor("")), xor(xor("")),
            xor(xor("")),
            xor(xor("")), xor(xor(""))};

    public GenerateKeyAction(EventContext eventContext, KeyRingPanel applicationRegistry) {
        super(eventContext, strings[10], strings[8]);
        Assert.notNull(applicationRegistry);
        keyStore = applicationRegistry;
        log = Logger.getLogger(strings[9]);
    }

    public void actionPerformed(ActionEvent actionEvent) {
        KeyGenerationPanel keyGenerationPanel = new KeyGenerationPanel(context);
        StandardDialog standardDialog = new StandardDialog(null, new StringResource(context, strings[0]).toString(), keyGenerationPanel, context);
        // The continue inside do-while jumps to the loop condition, so a confirmed dialog runs
        // createAndStore and loops again only when it returns false; a cancelled dialog returns at
        // once.
        do {
            if (standardDialog.confirm()) continue;
            return;
        } while (!this.createAndStore(keyGenerationPanel.getName(), keyGenerationPanel.getEmail(), keyGenerationPanel.getAlgorithm(), keyGenerationPanel.getKeySize()));
    }

    private boolean createAndStore(String name, String email, String algorithm, int keySize) {
        try {
            // With email "b@c" the ID is name, then strings[13], then email; with an empty email
            // it is just the name. A null email throws here and lands in the catch below.
            String userId = email.length() > 0 ? new StringBuffer().append(name).append(strings[13]).append(email).append("").toString() : name;
            // The ring is generated before the duplicate check, so a duplicate ID still costs a
            // full key generation, but nothing is stored.
            PGPSecretKeyRing secretKeyRing = this.generateKeyRing(algorithm, keySize, userId);
            if (keyStore.hasKeyRing(userId)) {
                this.showAlreadyExists(userId);
                return false;
            }
            keyStore.addSecretKeyRing(userId, secretKeyRing);
            return true;
        }
        catch (Exception exception) {
            // Any failure, such as a bad provider, bad hex or bad key size, is logged and shown,
            // and false makes actionPerformed reopen the dialog.
            this.log.log(Level.WARNING, strings[11], exception);
            new Notification(this.context, strings[2], strings[12]).show(exception.getMessage());
            return false;
        }
    }

    private PGPSecretKeyRing generateKeyRing(String algorithm, int keySize, String userId) throws Exception {
        // Only a case-insensitive match on strings[7] takes the first path; every other algorithm
        // value falls through to the path with a subkey.
        if (algorithm.equalsIgnoreCase(strings[7])) {
            return this.generateRsaKeyRing(keySize, userId);
        }
        return this.generateElGamalKeyRing(keySize, userId);
    }

    private PGPSecretKeyRing generateRsaKeyRing(int keySize, String userId) throws Exception {
        // The pair is stamped with the current time, and strings[6] is the same provider that
        // generateKeyPair uses.
        PGPKeyPair keyPair = new PGPKeyPair(1, this.generateKeyPair(strings[7], null, keySize), new Date(), strings[6]);
        PGPKeyRingGenerator generator = new PGPKeyRingGenerator(16, keyPair, userId, 0, null, true, null, null, new SecureRandom(), strings[6]);
        return generator.generateSecretKeyRing();
    }

    private PGPSecretKeyRing generateElGamalKeyRing(int keySize, String userId) throws Exception {
        PGPKeyPair keyPair = new PGPKeyPair(17, this.generateKeyPair(strings[14], null, keySize), new Date(), strings[6]);
        PGPKeyRingGenerator generator = new PGPKeyRingGenerator(19, keyPair, userId, 0, null, true, null, null, new SecureRandom(), strings[6]);
        // Adds a second key pair, so this ring holds a master key plus one subkey, unlike the
        // single-key ring above.
        generator.addSubKey(this.createElGamalSubKey());
        return generator.generateSecretKeyRing();
    }

    private PGPKeyPair createElGamalSubKey() throws Exception {
        // Both numbers are parsed as base 16; a string that is not hex throws
        // NumberFormatException, which createAndStore reports.
        BigInteger base = new BigInteger(strings[5], 16);
        BigInteger prime = new BigInteger(strings[3], 16);
        ElGamalParameterSpec elGamalParameterSpec = new ElGamalParameterSpec(prime, base);
        // Passes keySize 0 so generateKeyPair sets up the generator from the parameter spec alone.
        return new PGPKeyPair(16, this.generateKeyPair(strings[4], elGamalParameterSpec, 0), new Date(), strings[6]);
    }

    private KeyPair generateKeyPair(String algorithm, AlgorithmParameterSpec algorithmParameterSpec, int keySize) throws Exception {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algorithm, strings[6]);
        if (algorithmParameterSpec != null) {
            keyPairGenerator.initialize(algorithmParameterSpec);
        }
        // Zero means "no size given": the subkey call skips this and relies on the spec, while the
        // master-key calls pass the dialog's size.
        if (keySize != 0) {
            keyPairGenerator.initialize(keySize);
        }
        return keyPairGenerator.generateKeyPair();
    }

    private void showAlreadyExists(String userId) {
        // Uses the same title entry as the failure notice in createAndStore, with the clashing
        // user ID as the detail.
        new Notification(this.context, strings[2], strings[1]).show(userId);
    }

    private static char[] xor(String string) {
        char[] chars = string.toCharArray();
        // Changes the character only when the literal is exactly one character long; longer and
        // empty literals pass through unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 80);
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xor(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            // The XOR key repeats every five characters by index, so index 7 uses the same key as
            // index 2.
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal table entries share one String instance.
        return new String(chars).intern();
    }
}
