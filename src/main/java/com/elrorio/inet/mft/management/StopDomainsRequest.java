package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg$Assembler;
import com.elrorio.util.event.EventContext;

/**
 * Request to stop all domains
 *
 */
public final class StopDomainsRequest extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new StopDomainsMsg$Assembler(),
            };

    public StopDomainsRequest(EventContext context) {
        super(context);
    }

    @Override
    protected void execute() throws Exception {
        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);
        send(StopDomainsMsg.createOutgoing(ctx));
    }
}
