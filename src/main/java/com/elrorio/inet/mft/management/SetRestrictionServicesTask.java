/*
 * Sends the manager an array of restriction service descriptors for one named service. The
 * constructor checks the name and the array with Assert.notNull; the array's elements are not
 * checked. execute opens a session, registers the one assembler, and calls send without waiting
 * for a reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Creates a task to set a list of service descriptors to the specified service.
 */
public final class SetRestrictionServicesTask extends ManagerTask {

    /**
     * Shared by every instance; it contains only the assembler for the set-restriction message.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new SetRestrictionServicesMsg$Assembler()
    };

    private final String serviceName;
    private final ServiceDescriptor[] serviceDescriptors;

    public SetRestrictionServicesTask(EventContext eventContext, String serviceName, ServiceDescriptor[] serviceDescriptors) {
        super(eventContext);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        Assert.notNull(serviceDescriptors);
        // The array reference is stored as given, so the caller's later changes to its elements
        // before execute are included in what createOutgoing receives.
        this.serviceDescriptors = serviceDescriptors;
    }

    protected void execute() throws Exception {
        SessionContext sessionContext = createConnection();
        registerAssemblers(sessionContext, assemblers);
        // An empty array passes the constructor check and is sent as is.
        send(SetRestrictionServicesMsg.createOutgoing(sessionContext, serviceName, serviceDescriptors));
    }

}
