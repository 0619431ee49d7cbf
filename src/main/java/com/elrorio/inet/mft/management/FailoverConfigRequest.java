/*
 * Retrieves the failover service configuration in one request and reply exchange. execute connects
 * and registers the request and reply assemblers. It sends GetFailoverServiceConfigurationMsg,
 * waits for a FailoverServiceConfigurationMsg, and stores that message's configuration for
 * getConfiguration2.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg$Assembler;
import com.elrorio.util.event.EventContext;

/**
 * Request for Failover Config
 *
 */
public final class FailoverConfigRequest extends ManagerTask {
    /**
     * Static and shared by every instance: one assembler for the outgoing request and one for the
     * awaited reply.
     */
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new GetFailoverServiceConfigurationMsg$Assembler(),
                    new FailoverServiceConfigurationMsg$Assembler()
            };
    private FailoverServiceConfiguration configuration;

    public FailoverConfigRequest(EventContext context) {
        super(context);
    }

    /**
     * Null until execute finishes without throwing.
     */
    public FailoverServiceConfiguration getConfiguration2() {
        return configuration;
    }

    @Override
    protected void execute() throws Exception {
        // Reset before the exchange so that a failed run leaves no stale configuration behind.
        configuration = null;

        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);

        // Blocks until the reply of the named class arrives, then casts it to that class.
        FailoverServiceConfigurationMsg msg =
                (FailoverServiceConfigurationMsg) sendAndAwait(GetFailoverServiceConfigurationMsg.createOutgoing(ctx),
                        FailoverServiceConfigurationMsg.class);
        configuration = msg.getConfiguration();
    }
}
