/*
 * Replaces the IP access rules of a named target on the management server. The rule array is held
 * as given, without copying. execute sends it in a set-access-rules message over a new session
 * after registering the matching assembler.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg$Assembler;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetAccessRulesTask extends ManagerTask {

	private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
		new SetAccessRulesMsg$Assembler()
	};

	private final String name;
	private final IPAccessRule[] rules;

	public SetAccessRulesTask(EventContext context, String name, IPAccessRule[] rules) {
		super(context);
		Assert.notNull(name);
		this.name = name;
		Assert.notNull(rules);
		// Any changes the caller makes to the array before execute runs are sent too.
		this.rules = rules;
	}

	protected void execute() throws Exception {
		SessionContext session = createConnection();
		registerAssemblers(session, assemblers);
		send(SetAccessRulesMsg.createOutgoing(session, name, rules));
	}

}
