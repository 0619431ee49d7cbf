package com.elrorio;

import com.elrorio.inet.MailMessage;

import java.io.File;

/**
 * Tells that the signature of a file or a message was checked.
 */
public class VerifyEvent extends FileSelectionEvent {

    private File publicKeyFile;
    private PublicKeyWrapper publicKey;

    public VerifyEvent(File signedFile, File clearTextFile, File publicKeyFile) {
        super(signedFile, clearTextFile);
        this.publicKeyFile = publicKeyFile;
    }

    public VerifyEvent(MailMessage message, PublicKeyWrapper publicKey) {
        super(message);
        this.publicKey = publicKey;
    }

    public File getPublicKeyFile() {
        return publicKeyFile;
    }

    public PublicKeyWrapper getPublicKey() {
        return publicKey;
    }
}
