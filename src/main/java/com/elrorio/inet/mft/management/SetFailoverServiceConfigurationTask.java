/*
 * Sends a failover service configuration to the manager over a new session. The constructor checks
 * the configuration with Assert.notNull, and getConfiguration returns that same reference, not a
 * copy. execute registers the one assembler on the new session and then calls send, with no wait
 * for a reply and no result kept.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Creates a task to set the specified {@link FailoverServiceConfiguration}.
 */
public final class SetFailoverServiceConfigurationTask extends ManagerTask {

    /**
     * Holds only the assembler for the set message; no reply type is registered because execute
     * never waits for one.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new SetFailoverServiceConfigurationMsg$Assembler()
    };

    private final FailoverServiceConfiguration configuration;

    public SetFailoverServiceConfigurationTask(EventContext eventContext, FailoverServiceConfiguration configuration) {
        super(eventContext);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public FailoverServiceConfiguration getConfiguration() {
        return configuration;
    }

    protected void execute() throws Exception {
        SessionContext sessionContext = createConnection();
        registerAssemblers(sessionContext, assemblers);
        // Registration has to happen on the session that createOutgoing receives, which is why the
        // connection is opened first.
        send(SetFailoverServiceConfigurationMsg.createOutgoing(sessionContext, configuration));
    }

}
