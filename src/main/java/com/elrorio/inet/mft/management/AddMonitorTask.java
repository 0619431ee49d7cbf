package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg$Assembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Request to store a directory monitor of a domain
 *
 */
public final class AddMonitorTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new StoreMonitorMsg$Assembler()
            };

    private final String domainName;
    private final DirectoryMonitor monitor;

    public AddMonitorTask(EventContext context, String domainName, DirectoryMonitor monitor) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    @Override
    protected void execute() throws Exception {
        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);
        send(StoreMonitorMsg.createOutgoing(ctx, domainName, monitor));
    }
}
