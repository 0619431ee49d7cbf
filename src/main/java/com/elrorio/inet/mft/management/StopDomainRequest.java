/*
 * Asks the management side to stop one named domain, using a single outgoing StopDomainMsg and
 * awaiting no reply. The constructor checks and stores the name, and execute connects, registers
 * the assembler and sends it.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.inet.mft.management.messages.StopDomainMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Request to stop a Domain
 *
 */
public final class StopDomainRequest extends ManagerTask {

    /**
     * Shared by all instances; it holds only the StopDomainMsg assembler.
     */
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new StopDomainMsg$Assembler(),
            };

    private final String domain;

    public StopDomainRequest(EventContext context, String domain) {
        super(context);
        // The name is checked before it is stored, so it is fixed for every run of this task.
        Assert.notNull(domain);
        this.domain = domain;
    }

    @Override
    protected void execute() throws Exception {
        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);
        // A one-way send; no reply is awaited, so execute leaves nothing for a caller to read.
        send(StopDomainMsg.createOutgoing(ctx, domain));
    }
}
