/*
 * Sends a manager configuration to the manager over a new session. The constructor checks it with
 * Assert.notNull, and getConfiguration returns the same reference that was passed in. execute
 * registers the one assembler on the session, then calls send, with no wait for a reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Creates a task to set the specified {@link ManagerConfiguration}.
 */
public final class SetManagerConfigurationTask extends ManagerTask {

    /**
     * Shared across instances; only the assembler for the outgoing set message is registered.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new SetManagerConfigurationMsg$Assembler()
    };

    private final ManagerConfiguration configuration;

    public SetManagerConfigurationTask(EventContext eventContext, ManagerConfiguration configuration) {
        super(eventContext);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    protected void execute() throws Exception {
        SessionContext sessionContext = createConnection();
        registerAssemblers(sessionContext, assemblers);
        // The connection is opened and the assembler registered before this call, because
        // createOutgoing takes that session as its argument.
        send(SetManagerConfigurationMsg.createOutgoing(sessionContext, configuration));
    }

}
