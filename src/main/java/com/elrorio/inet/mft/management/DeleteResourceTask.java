/*
 * Sends a request to delete one named resource of one named service over a new manager connection.
 * The constructor checks both names with Assert.notNull and stores them. execute opens a session,
 * registers the task's single assembler on it, then passes the request to send. It never calls
 * sendAndAwait and stores no reply, so the task keeps no result.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Creates a task to delete a resource in the specified service.
 */
public final class DeleteResourceTask extends ManagerTask {

    /**
     * Static, so every DeleteResourceTask shares this one array; it holds only the assembler for
     * the delete message that this task sends.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new DeleteResourceMsg$Assembler(),
    };

    private final String serviceName;
    private final String resourceName;

    public DeleteResourceTask(EventContext eventContext, String serviceName, String resourceName) {
        super(eventContext);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
    }

    protected void execute() throws Exception {
        SessionContext sessionContext = createConnection();
        registerAssemblers(sessionContext, assemblers);
        // The message is built from the session opened two lines above, so registration on that
        // same session happens before the request is created and sent.
        send(DeleteResourceMsg.createOutgoing(sessionContext, serviceName, resourceName));
    }

}
