/*
 * Asks the management server to delete one account in a domain. execute opens a session, registers
 * the reply assembler, then sends the delete message and waits for the reply through
 * ManagerTask.send, which throws on an unexpected reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteAccountTask extends ManagerTask {

	/**
	 * Shared by all instances and registered on each new session before the request goes out.
	 */
	private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
		new DeleteAccountMsg.Assembler()
	};

	private final String domain;
	private final String account;

	public DeleteAccountTask(EventContext context, String domain, String account) {
		super(context);
		Assert.notNull(domain);
		this.domain = domain;
		Assert.notNull(account);
		this.account = account;
	}

	protected void execute() throws Exception {
		SessionContext session = createConnection();
		registerAssemblers(session, assemblers);
		send(DeleteAccountMsg.createOutgoing(session, domain, account));
	}

}
