/*
 * Tests a resource described by a ResourceDescriptor through one management request, following the
 * shared sequence: connect, register the test-resource assembler, then send.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.TestResourceMsg;
import com.elrorio.inet.mft.management.messages.TestResourceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public final class TestResourceTask extends ManagerTask {

	private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
		new TestResourceMsg$Assembler()
	};

	private final ResourceDescriptor resource;

	public TestResourceTask(EventContext context, ResourceDescriptor resource) {
		super(context);
		Assert.notNull(resource);
		this.resource = resource;
	}

	/**
	 * A failed session dispatch raises an IOException before anything is registered or sent.
	 */
	protected void execute() throws Exception {
		SessionContext session = createConnection();
		registerAssemblers(session, assemblers);
		send(TestResourceMsg.createOutgoing(session, resource));
	}

}
