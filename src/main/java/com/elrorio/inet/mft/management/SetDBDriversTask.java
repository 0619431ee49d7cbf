/*
 * Sends the list of database driver names to the server in a single request; getDrivers exposes
 * the same array the task will send.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetDBDriversTask extends ManagerTask {

	private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
		new SetDBDriversMsg$Assembler()
	};

	private final String[] drivers;

	public SetDBDriversTask(EventContext context, String[] drivers) {
		super(context);
		Assert.notNull(drivers);
		// Stored without a copy; an empty array passes the check and is sent as is.
		this.drivers = drivers;
	}

	public String[] getDrivers() {
		return drivers;
	}

	protected void execute() throws Exception {
		SessionContext session = createConnection();
		registerAssemblers(session, assemblers);
		send(SetDBDriversMsg.createOutgoing(session, drivers));
	}

}
