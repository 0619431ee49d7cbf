/*
 * Asks the management side to start one named domain, using a single outgoing StartDomainMsg and
 * awaiting no reply. The constructor checks and stores the domain name, and execute connects,
 * registers the assembler and sends it.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.inet.mft.management.messages.StartDomainMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Request to start a domain
 *
 */
public final class StartDomainRequest extends ManagerTask {
    /**
     * Shared by all instances; it holds only the StartDomainMsg assembler.
     */
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new StartDomainMsg$Assembler(),
            };

    private final String domain;

    public StartDomainRequest(EventContext context, String domain) {
        super(context);
        // The name is checked before it is stored, so every run sends the same domain.
        Assert.notNull(domain);
        this.domain = domain;
    }

    @Override
    protected void execute() throws Exception {
        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);

        // A one-way send; execute returns once send returns.
        send(StartDomainMsg.createOutgoing(ctx, domain));
    }
}
