package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.Session;
import com.elrorio.util.Assert;

/**
 * Implementation of <code>Session</code> interface which writes commands to
 * and reads replies from the control channel of an <code>FtpClient2</code>.
 */
final class ControlChannelAdapter implements Session {
    private FtpClient2 session;
    
    public ControlChannelAdapter(FtpClient2 session) {
        Assert.notNull(session);
        this.session = session;
    }
    
    public void setPath(String command) throws FtpException {
        session.writeCommand(command);
    }
    
    public String getPath() throws FtpException {
        return session.readReply().toString();
    }
    
}
