package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * The implementing class needs to be able to handle {@link LoginEvent} properly.
 */
public interface LoginHandler extends EventHandler {
    public void handle(LoginEvent event);
}
