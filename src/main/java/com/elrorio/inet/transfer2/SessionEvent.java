/*
 * Base for transfer events. It holds the non-null ScpClient that raised the event, and each
 * subclass implements dispatch by calling the TransferListener method that matches its type.
 */
package com.elrorio.inet.transfer2;

import com.elrorio.inet.transfer.ScpClient;
import com.elrorio.util.Assert;

public abstract class SessionEvent {
    
    private ScpClient session;
    public static boolean stateFlag;

    protected SessionEvent(ScpClient session) {
        Assert.notNull(session);
        this.session = session;
    }
    
    public ScpClient getSession() {
        return session;
    }
    
    /**
     * Double dispatch: the event picks the listener method, so callers need no instanceof checks.
     */
    public abstract void dispatch(TransferListener listener);
}
