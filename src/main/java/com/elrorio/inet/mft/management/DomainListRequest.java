/*
 * Fetches the list of domain descriptors in a single request and reply exchange. execute opens a
 * connection and registers the two static assemblers on it. It then sends a GetDomainsMsg and
 * blocks in sendAndAwait until a DomainsMsg comes back, and keeps that message's descriptors for
 * getDomains.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.DomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg$Assembler;
import com.elrorio.util.event.EventContext;

/**
 * Request for Domains
 *
 */
public final class DomainListRequest extends ManagerTask {

    /**
     * Static, so every instance shares it: one assembler for the outgoing GetDomainsMsg and one
     * for the DomainsMsg reply.
     */
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new GetDomainsMsg$Assembler(),
                    new DomainsMsg$Assembler()
            };
    private DomainDescriptor[] domains;

    public DomainListRequest(EventContext context) {
        super(context);
    }

    /**
     * Returns null until an execute run has completed without throwing.
     */
    public DomainDescriptor[] getDomains() {
        return domains;
    }

    @SuppressWarnings({"TypeMayBeWeakened"})
    @Override
    protected void execute() throws Exception {
        // Cleared first so that a run which throws leaves getDomains returning null rather than an
        // earlier result.
        domains = null;

        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);

        DomainsMsg msg = (DomainsMsg) sendAndAwait(GetDomainsMsg.createOutgoing(ctx), DomainsMsg.class);
        domains = msg.getDescriptors();
    }
}
