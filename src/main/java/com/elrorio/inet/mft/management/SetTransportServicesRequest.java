/*
 * Sends a set of transport service descriptors and their configurations for one domain, and waits
 * for no reply. The constructor stores the domain name and both arrays. execute connects,
 * registers the single assembler, and passes all three to SetTransportServicesMsg.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Request to set Transport Services
 *
 */
public final class SetTransportServicesRequest extends ManagerTask {
    /**
     * Shared by all instances; it holds only the assembler for the outgoing message.
     */
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new SetTransportServicesMsg$Assembler(),
            };

    /**
     * Stored as given. The arrays are kept by reference, so changes a caller makes to them before
     * execute runs are what gets sent.
     */
    private final String domain;
    private final ServiceDescriptor[] services;
    private final Configuration[] configs;

    public SetTransportServicesRequest(EventContext context, String domain,
            ServiceDescriptor[] services, Configuration[] configs) {
        // Each of the three arguments goes through Assert.notNull before it is stored.
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(services);
        this.services = services;
        Assert.notNull(configs);
        this.configs = configs;
    }

    @Override
    protected void execute() throws Exception {
        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);

        // A one-way send; execute returns without waiting for any reply message.
        send(SetTransportServicesMsg.createOutgoing(ctx, domain, services, configs));
    }
}
