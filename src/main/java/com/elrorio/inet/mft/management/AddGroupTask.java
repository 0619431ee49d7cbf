package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg$Assembler;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Request to store a group of a domain
 *
 */
public final class AddGroupTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new StoreGroupMsg$Assembler()
            };

    private final String domainName;
    private final Group group;

    public AddGroupTask(EventContext context, String domainName, Group group) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(group);
        this.group = group;
    }

    @Override
    protected void execute() throws Exception {
        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);
        send(StoreGroupMsg.createOutgoing(ctx, domainName, group));
    }
}
