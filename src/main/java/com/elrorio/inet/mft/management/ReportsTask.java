package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetReportsMsg;
import com.elrorio.inet.mft.management.messages.GetReportsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.ReportsMsg;
import com.elrorio.inet.mft.management.messages.ReportsMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Request for the reports of a domain
 *
 */
public final class ReportsTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new GetReportsMsg$Assembler(),
                    new ReportsMsg$Assembler()
            };
    private final String domainName;
    private Report[] reports;

    public ReportsTask(EventContext context, String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public Report[] getReports() {
        return reports;
    }

    @Override
    protected void execute() throws Exception {
        reports = null;

        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);

        ReportsMsg msg = (ReportsMsg) sendAndAwait(GetReportsMsg.createOutgoing(ctx, domainName),
                ReportsMsg.class);
        reports = msg.getReports();
    }
}
