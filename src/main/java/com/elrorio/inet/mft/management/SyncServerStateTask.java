/*
 * Sends a ManagerConfiguration together with a name in a sync-server-state request, leaving
 * session setup and reply checking to ManagerTask.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SyncServerStateTask extends ManagerTask {

	private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
		new SyncServerStateMsg$Assembler()
	};

	private final ManagerConfiguration configuration;
	private final String name;

	/**
	 * The configuration is checked first, then the name; a null in either one stops construction
	 * before the task can run.
	 */
	public SyncServerStateTask(EventContext context, ManagerConfiguration configuration, String name) {
		super(context);
		Assert.notNull(configuration);
		this.configuration = configuration;
		Assert.notNull(name);
		this.name = name;
	}

	/**
	 * Each run uses whatever session the SessionEvent dispatch yields at that moment.
	 */
	protected void execute() throws Exception {
		SessionContext session = createConnection();
		registerAssemblers(session, assemblers);
		send(SyncServerStateMsg.createOutgoing(session, configuration, name));
	}

}
