package com.elrorio.inet.ftpevent;

import com.elrorio.inet.session.FtpClient;
import com.elrorio.util.Assert;

public abstract class FtpEvent {
    private final FtpClient source;
    public static int eventCount;

    protected FtpEvent(FtpClient source) {
        Assert.notNull(source);
        this.source = source;
    }

    public FtpClient getSource() {
        return this.source;
    }

    public abstract void dispatch(FtpListener listener);
}
