/*
 * Configures the datastore service for the given name by sending its ServiceDescriptor through a
 * management session.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetDatastoreServiceTask extends ManagerTask {

	private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
		new SetDatastoreServiceMsg$Assembler()
	};

	private final String name;
	private final ServiceDescriptor service;

	/**
	 * Both arguments are checked before assignment, so execute can pass them straight into the
	 * outgoing message.
	 */
	public SetDatastoreServiceTask(EventContext context, String name, ServiceDescriptor service) {
		super(context);
		Assert.notNull(name);
		this.name = name;
		Assert.notNull(service);
		this.service = service;
	}

	/**
	 * Registration comes first, which puts the assembler on the session under its type and its
	 * class before the request is built.
	 */
	protected void execute() throws Exception {
		SessionContext session = createConnection();
		registerAssemblers(session, assemblers);
		send(SetDatastoreServiceMsg.createOutgoing(session, name, service));
	}

}
