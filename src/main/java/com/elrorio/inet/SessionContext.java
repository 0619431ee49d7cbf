package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventContext;

/**
 * Describes the context in which a session operates.  Contains
 * standard options for the session.
 */
public interface SessionContext extends EventContext,
        CommandHandler3, ServerEventHandler2 {

    /**
     * Returns the connection for this context.
     */
    Connection getConnection();

    /**
     * Sets the connection associated with this context.
     */
    void setConnection(Connection connection);

    /**
     * Closes the session and its connection.
     */
    void close();

    /**
     * Tests whether the session is closed.
     */
    boolean isClosed();

}
