/*
 * A permission request that carries a permission name, a level and an enabled flag to
 * ReplyListener handlers. check runs every handler and then throws PermissionException if any
 * handler denied the request, otherwise it returns this for chaining.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class PermissionCheckRequest extends PermissionRequest {

    private final String name;
    private final int level;
    private final boolean enabled;

    /**
     * Only the name is checked for null. level and enabled are stored as given.
     */
    public PermissionCheckRequest(EventContext context, String name, int level, boolean enabled) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        this.level = level;
        this.enabled = enabled;
    }

    public String getPermission() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Handlers must run before assertNotDenied, because the denial check reads what they recorded.
     */
    public PermissionCheckRequest check() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * The handler must be a ReplyListener or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ReplyListener) handler).onReply(this);
    }
}
