/*
 * Asks the management side to start every domain, using one outgoing StartDomainsMsg with no
 * arguments beyond the connection context and no reply awaited. execute connects, registers the
 * single assembler and sends the message.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg$Assembler;
import com.elrorio.util.event.EventContext;

/**
 * Request to start all domains
 *
 */
public final class StartDomainsRequest extends ManagerTask {
    /**
     * Shared by all instances; it holds only the StartDomainsMsg assembler.
     */
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new StartDomainsMsg$Assembler(),
            };

    public StartDomainsRequest(EventContext context) {
        super(context);
    }

    @Override
    protected void execute() throws Exception {
        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);
        // The assembler is registered on the context before the outgoing message is built from it,
        // the same order used by every task here.
        send(StartDomainsMsg.createOutgoing(ctx));
    }
}
