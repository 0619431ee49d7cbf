package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * {@link AccountSettingHandler} class will receive this event.
 */
public class AccountSettingEvent extends FilePermissionRequest {

    private final VirtualFile target;

    public AccountSettingEvent(EventContext context, Account account, VirtualFile source, VirtualFile target) {
        super(context, account, source);
        Assert.notNull(target);
        this.target = target;
    }

    public VirtualFile getTarget() {
        return target;
    }

    /**
     * Dispatches this event to the registered {@link AccountSettingHandler} handlers. Throws an exception if the event
     * was denied by one of the handlers.
     */
    public AccountSettingEvent execute() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((AccountSettingHandler) handler).handle(this);
    }
}
