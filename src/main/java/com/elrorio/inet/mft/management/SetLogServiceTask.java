/*
 * Sends the manager a log service descriptor and its log configuration for one named service. The
 * constructor checks the name, the descriptor and the configuration with Assert.notNull before
 * storing each one. execute opens a session, registers the one assembler, and calls send, so no
 * reply is awaited and the task keeps no result.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Creates a task to set the log service with the specified descriptor to the specified service.
 */
public final class SetLogServiceTask extends ManagerTask {

    /**
     * Static and shared by every instance; it holds only the assembler for the set-log message.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new SetLogServiceMsg$Assembler()
    };

    private final String serviceName;
    private final ServiceDescriptor serviceDescriptor;
    private final LogConfiguration logConfiguration;

    public SetLogServiceTask(EventContext eventContext, String serviceName, ServiceDescriptor serviceDescriptor, LogConfiguration logConfiguration) {
        super(eventContext);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;
        Assert.notNull(logConfiguration);
        this.logConfiguration = logConfiguration;
    }

    protected void execute() throws Exception {
        SessionContext sessionContext = createConnection();
        registerAssemblers(sessionContext, assemblers);
        // The service name, descriptor and configuration travel together in one message built on
        // the session that was just opened.
        send(SetLogServiceMsg.createOutgoing(sessionContext, serviceName, serviceDescriptor, logConfiguration));
    }

}
