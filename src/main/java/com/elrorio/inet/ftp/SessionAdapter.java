package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

/**
 *  The adapter provides necessary functionality for session management, such
 *  as setting/getting current path.
 */
final class SessionAdapter implements Session {
    /**
     *  Creates a new instance of the SessionAdapter class.
     *
     * @param protocol FTP protocol used to perform actions to modify
     *        session state.
     */
    public SessionAdapter( FtpProtocol protocol ) {
        Assert.notNull( protocol );
        this.protocol = protocol;
    }

    /**
     *  Retrieves the protocol used to communicate with the server.
     *
     * @return FTP protocol
     */
    public FtpProtocol getProtocol() {
        return protocol;
    }

    /*
     *  @see Session#setPath
     */
    public void setPath( String path )
        throws FtpException {
        protocol.send( path );
    }

    /*
     *  @see Session#getPath
     */
    public String getPath()
        throws FtpException {
        protocol.authenticate();
        return protocol.getResponse();
    }

    private FtpProtocol protocol;
}
