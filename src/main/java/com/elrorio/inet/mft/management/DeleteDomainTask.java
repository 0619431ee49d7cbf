/*
 * Removes a whole domain, identified only by name, through the management session. execute obtains
 * a session, registers the delete-domain assembler and sends one request, then waits until
 * ManagerTask accepts or rejects the reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteDomainTask extends ManagerTask {

	private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
		new DeleteDomainMsg.Assembler()
	};

	private final String name;

	public DeleteDomainTask(EventContext context, String name) {
		super(context);
		Assert.notNull(name);
		this.name = name;
	}

	protected void execute() throws Exception {
		SessionContext session = createConnection();
		registerAssemblers(session, assemblers);
		send(DeleteDomainMsg.createOutgoing(session, name));
	}

}
