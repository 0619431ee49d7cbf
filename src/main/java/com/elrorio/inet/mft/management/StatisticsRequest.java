package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Request for the statistics of a domain
 *
 */
public final class StatisticsRequest extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new GetStatisticsMsg$Assembler(),
                    new StatisticsMsg$Assembler()
            };
    private final String domainName;
    private Statistics statistics;

    public StatisticsRequest(EventContext context, String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    @Override
    protected void execute() throws Exception {
        statistics = null;

        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);

        StatisticsMsg msg = (StatisticsMsg) sendAndAwait(GetStatisticsMsg.createOutgoing(ctx, domainName),
                StatisticsMsg.class);
        statistics = msg.getStatistics();
    }
}
