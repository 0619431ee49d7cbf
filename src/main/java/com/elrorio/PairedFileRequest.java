/*
 * Adds to a FileSelectionEvent an optional explicit local and remote file, separate from the local
 * and remote paths given to the superclass, plus an optional options holder and handler. Which
 * extras are set depends on the constructor, and unset ones stay null.
 */
package com.elrorio;

import com.elrorio.inet.MailMessage;

import java.io.File;

public class PairedFileRequest extends FileSelectionEvent {

    ///////////////////////////////////////////////////////////////////////////
    // Private data
    ///////////////////////////////////////////////////////////////////////////
    private File localFile;
    /**
     * remoteFile is set by the four-file constructor and by the MailMessage-with-target one, while
     * localFile is set only by the four-file constructor.
     */
    private File remoteFile;

    /**
     * options is set only by the MailMessage constructor that also takes handler, and handler is
     * additionally set by the target constructor.
     */
    private PrivateKeyHolder options;
    private PublicKeyWrapper handler;


    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////
    public PairedFileRequest(File localPath, File remotePath) {
        super(localPath, remotePath);
    }
    
    public PairedFileRequest(MailMessage ui) {
        super(ui);
    }

    /**
     * @param localPath   the local path
     * @param remotePath  the remotePath
     * @param localFile   the defined local file or null
     * @param remoteFileh the defined remote file or null
     */
    public PairedFileRequest(File localPath, File remotePath, File localFile, File remoteFileh) {
        super(localPath, remotePath);
        this.localFile = localFile;
        this.remoteFile = remoteFileh;
    }
    
    public PairedFileRequest(MailMessage ui, PrivateKeyHolder options, 
                             PublicKeyWrapper handler) {
        super(ui);
        this.options = options;
        this.handler = handler;
    }
    
    /**
     * Only remoteFile comes from target here, so localFile and options remain null.
     */
    public PairedFileRequest(MailMessage ui, File target,
                             PublicKeyWrapper handler) {
        super(ui);
        this.remoteFile = target;
        this.handler = handler;
    }

    public PrivateKeyHolder getOptions() {
        return options;
    }
    
    public PublicKeyWrapper getHandler() {
        return handler;
    }
    
    public File getLocalFile() {
        return localFile;
    }

    public File getRemoteFile() {
        return remoteFile;
    }
}
