/*
 * Deletes a monitor belonging to a domain by sending one management request over a freshly
 * dispatched session; ManagerTask.send checks the reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteMonitorTask extends ManagerTask {

	private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
		new DeleteMonitorMsg$Assembler()
	};

	private final String domain;
	private final String monitor;

	/**
	 * Assert rejects null domain or monitor names here, so execute never builds a message with a
	 * missing name.
	 */
	public DeleteMonitorTask(EventContext context, String domain, String monitor) {
		super(context);
		Assert.notNull(domain);
		this.domain = domain;
		Assert.notNull(monitor);
		this.monitor = monitor;
	}

	protected void execute() throws Exception {
		SessionContext session = createConnection();
		registerAssemblers(session, assemblers);
		send(DeleteMonitorMsg.createOutgoing(session, domain, monitor));
	}

}
