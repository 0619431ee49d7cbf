/*
 * Decrypts one PGP file, optionally checking signatures, and writes the plaintext next to it or to
 * a chosen path. The workflow fills the properties that DESCRIPTORS lists through the setters and
 * then calls execute. execute derives the output path, loads the secret and public rings by alias,
 * runs the provider's decrypter, optionally deletes the input and records a result message. The
 * overridden path rule first tries to strip a known ciphertext suffix and only appends one when
 * none matches. execute also reads Event.counter and may invert the static
 * AbstractRemoteAction.breakLoops flag that the key and suffix searches consult.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PGPDecryptFileAction extends PGPAction {

    private static final String DESCRIPTION = decodeString(toXorChars(""));
    /**
     * The same static array is returned to every caller, so changing its contents changes it for
     * every instance of this action.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeString(toXorChars("")), true, new FileField()),
            new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()),
            new PropertyDescriptor(decodeString(toXorChars("")), false, new ChoiceField(true)),
            new PropertyDescriptor(decodeString(toXorChars("")), false, new ChoiceField(true)),
            new PropertyDescriptor(decodeString(toXorChars("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };
    /**
     * Suffixes are tried in this order by createDestinationFile, and the first one the source name
     * ends with is cut off.
     */
    private static final String[] EXTENSIONS = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };
    /**
     * Appended to the full source name when no entry in EXTENSIONS matches.
     */
    private static final String ADDED_EXTENSION = decodeString(toXorChars(""));
    /**
     * execute joins messages[1], the source path, messages[0] and the destination path, in that
     * order.
     */
    private static final String[] messages = {
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    private String file;
    private String destination;
    private String privateDecryptionKey;
    private String verificationKey;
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

    public String getPrivateDecryptionKey() {
        return privateDecryptionKey;
    }

    public void setPrivateDecryptionKey(String privateDecryptionKey) {
        this.privateDecryptionKey = privateDecryptionKey;
    }

    public String getVerificationKey() {
        return verificationKey;
    }

    public void setVerificationKey(String verificationKey) {
        this.verificationKey = verificationKey;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }


    /**
     * The breakLoops value is captured before anything else runs, and the check at the end
     * compares against this captured value.
     */
    protected void execute() throws Exception {
        boolean breakLoops = AbstractRemoteAction.breakLoops;
        File ciphertextFile = new File(file);
        // The output path is fixed before any key is loaded, so it depends only on the source name
        // and destination.
        File plaintextFile = createDestinationFile(ciphertextFile, destination, ADDED_EXTENSION);

        PGPSecretKeyRing decryptionKey = findDecryptionKeys(privateDecryptionKey);
        // Either ring may be null when its alias is blank or unknown, and both reach the decrypter
        // unchanged, with null as the middle argument.
        PGPPublicKeyRing verificationKeys = findVerificationKeys(verificationKey);
        FACTORY.createDecrypter(decryptionKey, null, verificationKeys).decryptFile(ciphertextFile, plaintextFile);

        // The ciphertext is deleted only after decryptFile returns, so an exception leaves it in
        // place. A false result from delete is ignored and still produces the success message.
        if (deleteSource)
            ciphertextFile.delete();

        resultMessage = new StringBuffer().append(messages[1]).append(ciphertextFile.getAbsolutePath()).append(messages[0]).append(plaintextFile.getAbsolutePath()).toString();
        // When Event.counter is nonzero, the shared flag is set to the inverse of the value read
        // at entry. This changes how many entries later key and suffix searches test.
        if (Event.counter != 0) {
            AbstractRemoteAction.breakLoops = !breakLoops;
        }
    }

    /**
     * An explicit destination wins. Otherwise the first matching suffix is removed: a name of
     * "data.csv" plus a listed four-character suffix is 12 characters long, and substring(0, 12 -
     * 4) leaves "data.csv". A name equal to a suffix yields an empty name. With breakLoops true at
     * entry, only the first suffix is tried before falling back to appending the extension.
     */
    protected File createDestinationFile(File sourceFile, String destination, String extension) {
        boolean breakLoops = AbstractRemoteAction.breakLoops;
        if (StringTools.isValidString(destination))
            return new File(destination);

        String sourceFileName = sourceFile.getName();
        for (int i = 0, length = EXTENSIONS.length; i < length; i++) {
            String existingExtension = EXTENSIONS[i];
            if (sourceFileName.endsWith(existingExtension)) {
                return new File(sourceFile.getParent(), sourceFileName.substring(0, sourceFileName.length() - existingExtension.length()));
            }
            if (breakLoops) {
                break;
            }
        }

        return new File(sourceFile.getParent(), new StringBuffer().append(sourceFileName).append(extension).toString());
    }

    // Decodes the XOR-masked string constants
    private static char[] toXorChars(String s) {
        // Only a one-character input is changed here, by XOR with 0x5b.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    /**
     * The masks cycle through 98, 71, 48, 21 and 91 by index modulo 5, so index 7 uses 48. The
     * same pass applied twice restores the characters.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 98;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 48;
                    break;
                case 3:
                    mask = 21;
                    break;
                default:
                    mask = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
