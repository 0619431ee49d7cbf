/*
 * Checks a datastore service configuration by sending its ServiceDescriptor to the server in a
 * test request. A run that ends without an exception means the server answered with the expected
 * response class.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class TestDatastoreServiceTask extends ManagerTask {

	private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
		new TestDatastoreServiceMsg$Assembler()
	};

	private final ServiceDescriptor service;

	public TestDatastoreServiceTask(EventContext context, ServiceDescriptor service) {
		super(context);
		Assert.notNull(service);
		this.service = service;
	}

	/**
	 * No result beyond success or failure is kept, because the reply returned by send is dropped.
	 */
	protected void execute() throws Exception {
		SessionContext session = createConnection();
		registerAssemblers(session, assemblers);
		send(TestDatastoreServiceMsg.createOutgoing(session, service));
	}

}
