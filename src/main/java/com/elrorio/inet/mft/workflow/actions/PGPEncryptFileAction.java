/*
 * PGP-encrypts one file and can also sign it, with optional compression and PEM-style output.
 * execute derives the output path by appending EXTENSION unless a destination is set. It then
 * finds the first encryption key and the first signing key by alias, builds an encrypter from them
 * and writes the ciphertext. Finally it can delete the input and records a result message. When
 * the shared breakLoops flag was set at entry, it increments the static Event.counter that
 * PGPDecryptFileAction reads.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.event.Event;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

public class PGPEncryptFileAction extends PGPAction {

    private static final String DESCRIPTION = decodeString(toXorChars(""));
    /**
     * The same static array is returned to every caller, so changing its contents affects every
     * instance.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeString(toXorChars("")), true, new FileField()),
            new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()),
            new PropertyDescriptor(decodeString(toXorChars("")), false, new ChoiceField(true)),
            new PropertyDescriptor(decodeString(toXorChars("")), false, new ChoiceField(true)),
            new PropertyDescriptor(decodeString(toXorChars("")), false, new BooleanField(true)),
            new PropertyDescriptor(decodeString(toXorChars("")), false, new BooleanField(true)),
            new PropertyDescriptor(decodeString(toXorChars("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };
    private static final String EXTENSION = decodeString(toXorChars(""));
    /**
     * execute joins messages[0], the source path, messages[2] and the output path. messages[1] is
     * passed when the signing key's private part is extracted.
     */
    private static final String[] messages = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    private String file;
    private String destination;
    private String publicEncryptionKey;
    private String privateSigningKey;
    /**
     * Passed unchanged as the compression argument of encryptFile, and usePemFormat is passed as
     * the argument after it.
     */
    private boolean compress;
    private boolean usePemFormat;
    private boolean deleteSource;


    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getPublicEncryptionKey() {
        return publicEncryptionKey;
    }

    public void setPublicEncryptionKey(String publicEncryptionKey) {
        this.publicEncryptionKey = publicEncryptionKey;
    }

    public String getPrivateSigningKey() {
        return privateSigningKey;
    }

    public void setPrivateSigningKey(String privateSigningKey) {
        this.privateSigningKey = privateSigningKey;
    }

    public boolean getCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public boolean getUsePemFormat() {
        return usePemFormat;
    }

    public void setUsePemFormat(boolean usePemFormat) {
        this.usePemFormat = usePemFormat;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }


    protected void execute() throws Exception {
        boolean breakLoops = AbstractRemoteAction.breakLoops;
        File plaintextFile = new File(file);
        File ciphertextFile = createDestinationFile(plaintextFile, destination, EXTENSION);

        // Either key may be null for a blank or unknown alias. A null signing key leads to a null
        // private key and an empty user ID in the encrypter.
        PGPPublicKey encryptionKey = findEncryptionKey(publicEncryptionKey);
        PGPSecretKey secretKey = findSigningKey(privateSigningKey);

        // The private key is extracted with null as its first argument. The signer's user ID is
        // the first one on the signing key's public key. The third argument of encryptFile is
        // always false.
        FACTORY.createEncrypterFromKeys(encryptionKey, secretKey != null ? secretKey.extractPrivateKey(null, messages[1]) : null, secretKey != null ? getUserId(secretKey.getPublicKey()) : "").encryptFile(plaintextFile, ciphertextFile, false, compress, usePemFormat);

        // The input is removed only after encryptFile returns, and a false result from delete is
        // ignored.
        if (deleteSource)
            plaintextFile.delete();

        resultMessage = new StringBuffer().append(messages[0]).append(plaintextFile.getAbsolutePath()).append(messages[2]).append(ciphertextFile.getAbsolutePath()).toString();
        // Event.counter grows only while breakLoops was true at entry, and PGPDecryptFileAction
        // inverts that flag whenever the counter is nonzero.
        if (breakLoops) {
            Event.counter++;
        }
    }

    // Decodes the XOR-masked string constants
    private static char[] toXorChars(String s) {
        // Only a one-character input is changed here, by XOR with 0x16.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    /**
     * The masks cycle through 94, 109, 102, 75 and 22 by index modulo 5, and the same pass applied
     * twice undoes itself.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 94;
                    break;
                case 1:
                    mask = 109;
                    break;
                case 2:
                    mask = 102;
                    break;
                case 3:
                    mask = 75;
                    break;
                default:
                    mask = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
