/*
 * Fetches the groups of one named domain. The constructor fixes the domain name. execute sends
 * that name in a GetGroupsMsg, waits for a GroupsMsg, and keeps its groups for getGroups2.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.mft.management.messages.GroupsMsg$Assembler;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Request for Groups
 *
 */
public final class GroupListRequest extends ManagerTask {

    /**
     * Shared by all instances; it covers the GetGroupsMsg request and the GroupsMsg reply.
     */
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new GetGroupsMsg$Assembler(),
                    new GroupsMsg$Assembler()
            };
    /**
     * Checked with Assert.notNull and fixed for the life of the task, so every run asks about the
     * same domain.
     */
    private final String domainName;
    private Group[] groups;

    public GroupListRequest(EventContext context, String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public Group[] getGroups2() {
        return groups;
    }

    @Override
    protected void execute() throws Exception {
        // Cleared first so that getGroups2 returns null if this run throws.
        groups = null;

        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);

        // Apart from the context, the domain name is the only input to the outgoing message.
        GroupsMsg msg = (GroupsMsg) sendAndAwait(GetGroupsMsg.createOutgoing(ctx, domainName),
                GroupsMsg.class);
        groups = msg.getGroups();
    }
}
