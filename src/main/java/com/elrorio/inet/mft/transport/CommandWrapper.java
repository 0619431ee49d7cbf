/*
 * Adapts a VersionInfo into a HandlerEvent on a session context: its name is the command's
 * toString(), its parameter string is always empty, and accept does nothing with the handler.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.VersionInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

final class CommandWrapper extends HandlerEvent {

    private final VersionInfo command;

    public CommandWrapper(SessionContext context, VersionInfo command) {
        super(context);
        Assert.notNull(command);

        this.command = command;
    }

    public String getName() {
        return command.toString();
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler eventHandler) {
        
    }
        
}
