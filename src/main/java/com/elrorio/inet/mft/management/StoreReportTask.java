/*
 * Sends one named report as a one-shot task: the constructor checks and stores the name and
 * report, and execute opens a connection, registers the store-report assembler on that session,
 * then builds and sends the outgoing message.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreReportMsg;
import com.elrorio.inet.mft.management.messages.StoreReportMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreReportTask extends ManagerTask {
    /**
     * Shared by every instance, and registered again on each new session that execute opens.
     */
    private static final ManagerMsgAssembler[] assemblers = {
            new StoreReportMsg$Assembler()
    };

    private final String name;
    private final Report report;

    public StoreReportTask(EventContext eventContext, String name, Report report) {
        super(eventContext);

        Assert.notNull(name);
        this.name = name;

        Assert.notNull(report);
        this.report = report;
    }

    protected void execute() throws Exception {
        SessionContext session = createConnection();
        // Registration comes before the message is built, so the session already has the assembler
        // when createOutgoing runs.
        registerAssemblers(session, assemblers);
        send(StoreReportMsg.createOutgoing(session, name, report));
    }
}
