/*
 * Requests removal of a group within a domain. The task keeps the two names, checked non-null, and
 * execute follows the usual ManagerTask sequence: connect, register the assembler, send and wait.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteGroupTask extends ManagerTask {

	private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
		new DeleteGroupMsg$Assembler()
	};

	private final String domain;
	private final String group;

	public DeleteGroupTask(EventContext context, String domain, String group) {
		super(context);
		Assert.notNull(domain);
		this.domain = domain;
		Assert.notNull(group);
		this.group = group;
	}

	/**
	 * Any reply other than the expected response class, including an ErrorMsg, ends the run with
	 * an exception from send.
	 */
	protected void execute() throws Exception {
		SessionContext session = createConnection();
		registerAssemblers(session, assemblers);
		send(DeleteGroupMsg.createOutgoing(session, domain, group));
	}

}
