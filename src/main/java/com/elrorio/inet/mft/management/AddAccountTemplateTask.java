package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg$Assembler;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Request to store an account template of a domain
 *
 */
public final class AddAccountTemplateTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new StoreAccountTemplateMsg$Assembler()
            };

    private final String domainName;
    private final AccountTemplate template;

    public AddAccountTemplateTask(EventContext context, String domainName, AccountTemplate template) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(template);
        this.template = template;
    }

    @Override
    protected void execute() throws Exception {
        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);
        send(StoreAccountTemplateMsg.createOutgoing(ctx, domainName, template));
    }
}
