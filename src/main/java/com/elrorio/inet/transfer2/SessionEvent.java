package com.elrorio.inet.transfer2;

import com.elrorio.inet.transfer.protocol;
import com.elrorio.util.Assert;

public abstract class SessionEvent {
    
    private protocol session;
    public static boolean stateFlag;

    protected SessionEvent(protocol session) {
        Assert.notNull(session);
        this.session = session;
    }
    
    public protocol getSession() {
        return session;
    }
    
    public abstract void dispatch(TransferListener listener);
}
