package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Request to store a domain
 *
 */
public final class AddDomainTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new StoreDomainMsg$Assembler()
            };

    private final DomainDescriptor descriptor;

    public AddDomainTask(EventContext context, DomainDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    protected void execute() throws Exception {
        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);
        send(StoreDomainMsg.createOutgoing(ctx, descriptor));
    }
}
