package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg$Assembler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Request to store an account of a domain
 *
 */
public final class AccountTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new StoreAccountMsg$Assembler()
            };

    private final String domainName;
    private final Account account;

    public AccountTask(EventContext context, String domainName, Account account) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(account);
        this.account = account;
    }

    @Override
    protected void execute() throws Exception {
        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);
        send(StoreAccountMsg.createOutgoing(ctx, domainName, account));
    }
}
