package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetLogMsg;
import com.elrorio.inet.mft.management.messages.GetLogMsg$Assembler;
import com.elrorio.inet.mft.management.messages.LogMsg;
import com.elrorio.inet.mft.management.messages.LogMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Request for the last lines of a domain's log
 *
 */
public final class ServiceTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new GetLogMsg$Assembler(),
                    new LogMsg$Assembler()
            };
    private final String domainName;
    private final int lines;
    private String log;

    public ServiceTask(EventContext context, String domainName, int lines) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.lines = lines;
    }

    public String getLog() {
        return log;
    }

    @Override
    protected void execute() throws Exception {
        log = null;

        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);

        LogMsg msg = (LogMsg) sendAndAwait(GetLogMsg.createOutgoing(ctx, domainName, lines), LogMsg.class);
        log = msg.getLog();
    }
}
