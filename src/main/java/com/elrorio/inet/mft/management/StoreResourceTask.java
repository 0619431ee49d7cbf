/*
 * Stores a resource on the server under the given name, using a ResourceDescriptor to describe it.
 * execute connects, registers the store-resource assembler and sends both values.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public final class StoreResourceTask extends ManagerTask {

	private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
		new StoreResourceMsg$Assembler()
	};

	private final String name;
	private final ResourceDescriptor descriptor;

	public StoreResourceTask(EventContext context, String name, ResourceDescriptor descriptor) {
		super(context);
		Assert.notNull(name);
		this.name = name;
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	protected void execute() throws Exception {
		SessionContext session = createConnection();
		registerAssemblers(session, assemblers);
		// The reply must be of the response class that ManagerTask resolves. An ErrorMsg reply
		// becomes an exception whose text comes from its code.
		send(StoreResourceMsg.createOutgoing(session, name, descriptor));
	}

}
