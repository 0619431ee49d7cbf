/*
 * Base of every FTP event: it stores the SftpClient that raised the event, checked with
 * Assert.notNull, and makes each subclass implement dispatch, which calls the one matching
 * FtpListener method.
 */
package com.elrorio.inet.ftpevent;

import com.elrorio.inet.session.SftpClient;
import com.elrorio.util.Assert;

public abstract class FtpEvent {
    private final SftpClient source;
    public static int eventCount;

    protected FtpEvent(SftpClient source) {
        Assert.notNull(source);
        this.source = source;
    }

    public SftpClient getSource() {
        return this.source;
    }

    public abstract void dispatch(FtpListener listener);
}
