/*
 * Base type for control-channel commands: each command is an event bound to a session, and
 * execute() wraps it in a ResultEvent4 and dispatches that event.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.ResultEvent4;
import com.elrorio.util.event.HandleException;

public abstract class Command extends HandlerEvent {

    protected Command(SessionContext connection) {
        super(connection);
    }

    public void execute() throws HandleException {
        new ResultEvent4(getConnection(), this).dispatch();
    }

}
