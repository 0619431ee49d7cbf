package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.KickUserMsg;
import com.elrorio.inet.mft.management.messages.KickUserMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Request to disconnect the sessions of an account, disabling the account if asked
 *
 */
public final class KickUserTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new KickUserMsg$Assembler()
            };

    private final String domainName;
    private final String accountName;
    private final boolean disableAccount;

    public KickUserTask(EventContext context, String domainName, String accountName, boolean disableAccount) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(accountName);
        this.accountName = accountName;
        this.disableAccount = disableAccount;
    }

    @Override
    protected void execute() throws Exception {
        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);
        send(KickUserMsg.createOutgoing(ctx, domainName, accountName, disableAccount));
    }
}
