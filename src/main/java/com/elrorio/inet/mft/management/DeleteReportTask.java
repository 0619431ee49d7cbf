/*
 * Deletes a report from a domain. The constructor stores both names after null checks, and execute
 * connects, registers the report-delete assembler and sends the request.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteReportTask extends ManagerTask {

	private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
		new DeleteReportMsg$Assembler()
	};

	private final String domain;
	private final String report;

	public DeleteReportTask(EventContext context, String domain, String report) {
		super(context);
		Assert.notNull(domain);
		this.domain = domain;
		Assert.notNull(report);
		this.report = report;
	}

	/**
	 * send waits for the reply through a response event. Its return value is discarded, so only a
	 * thrown exception signals failure.
	 */
	protected void execute() throws Exception {
		SessionContext session = createConnection();
		registerAssemblers(session, assemblers);
		send(DeleteReportMsg.createOutgoing(session, domain, report));
	}

}
