/*
 * Carries a source/target file selection, or one built from a MailMessage, together with up to
 * three optional collaborators for whoever processes the transfer. Each constructor hands its
 * selection to FileSelectionEvent and stores only the collaborators it is given. The rest stay
 * null, so every getter here may return null.
 */
package com.elrorio;

import com.elrorio.inet.MailMessage;

import java.io.File;

public class FileTransferRequest extends FileSelectionEvent {

    ///////////////////////////////////////////////////////////////////////////
    // Private data
    ///////////////////////////////////////////////////////////////////////////
    private PrivateKeyHolder options;
    /**
     * handler is set by every constructor except the plain source/target one, while filter and
     * options are set only by the two constructors that take all three.
     */
    private PublicKeyWrapper handler;
    private SecretKeyWrapper filter;


    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////
    public FileTransferRequest(File source,
                               File target) {
        // Leaves handler, filter and options all null.
        super(source, target);
    }

    public FileTransferRequest(File source,
                               File target,
                               PublicKeyWrapper handler)
    {
        super(source, target);
        this.handler = handler;
    }

    public FileTransferRequest(File source,
                               File target,
                               PublicKeyWrapper h,
                               SecretKeyWrapper filter,
                               PrivateKeyHolder options) {
        super(source, target);
        handler = h;
        this.filter = filter;
        this.options = options;
    }

    
    /**
     * Takes the selection from a MailMessage instead of a file pair, so filter and options stay
     * null.
     */
    public FileTransferRequest(MailMessage ui,
                               PublicKeyWrapper handler) {
        super(ui);
        this.handler = handler;
    }

    public FileTransferRequest(MailMessage ui,
                               PublicKeyWrapper h,
                               SecretKeyWrapper filter,
                               PrivateKeyHolder options) {
        super(ui);
        handler = h;
        this.filter = filter;
        this.options = options;
    }

    
    public PrivateKeyHolder getOptions() {
        return options;
    }
    
    public PublicKeyWrapper getHandler() {
        return handler;
    }

    public SecretKeyWrapper getFilter() {
        return filter;
    }

}
