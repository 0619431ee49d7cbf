/*
 * Sends a log service descriptor to the server for testing. Any reply other than the expected
 * response counts as a failure, which surfaces as an exception from execute.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class TestLogServiceTask extends ManagerTask {

	private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
		new TestLogServiceMsg$Assembler()
	};

	private final ServiceDescriptor service;

	/**
	 * The descriptor is held by reference and read only when execute builds the message.
	 */
	public TestLogServiceTask(EventContext context, ServiceDescriptor service) {
		super(context);
		Assert.notNull(service);
		this.service = service;
	}

	protected void execute() throws Exception {
		SessionContext session = createConnection();
		registerAssemblers(session, assemblers);
		send(TestLogServiceMsg.createOutgoing(session, service));
	}

}
