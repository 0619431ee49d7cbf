package com.elrorio;

import com.elrorio.inet.MailMessage;

import java.io.File;

/**
 * Tells that the signature of a file or a message was checked.
 */
public class VerifyEvent extends FileSelectionEvent {

    public VerifyEvent(File signedFile, File clearTextFile, File publicKeyFile) {
        super(signedFile, clearTextFile);
    }

    public VerifyEvent(MailMessage message, PublicKeyWrapper publicKey) {
        super(message);
    }
}
