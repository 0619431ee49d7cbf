/*
 * Sends the manager a password service descriptor to set on one named service. The constructor
 * checks the name and the descriptor with Assert.notNull before storing them. execute opens a
 * session, registers the one assembler, and calls send, so the task reads no reply and stores no
 * result.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Creates a task to set the password service with the specified descriptor to the specified service.
 */
public final class SetPasswordServiceTask extends ManagerTask {

    /**
     * Static and shared by all instances; it holds only the assembler for this task's single
     * outgoing message.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new SetPasswordServiceMsg$Assembler()
    };

    private final String serviceName;
    private final ServiceDescriptor serviceDescriptor;

    public SetPasswordServiceTask(EventContext eventContext, String serviceName, ServiceDescriptor serviceDescriptor) {
        super(eventContext);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;
    }

    protected void execute() throws Exception {
        SessionContext sessionContext = createConnection();
        registerAssemblers(sessionContext, assemblers);
        // The descriptor is passed by reference, so changes the caller makes to it before execute
        // are included in the message.
        send(SetPasswordServiceMsg.createOutgoing(sessionContext, serviceName, serviceDescriptor));
    }

}
