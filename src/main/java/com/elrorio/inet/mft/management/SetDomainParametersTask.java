/*
 * Sets a domain's parameters, passed as a single string, on the management server. execute opens a
 * session, installs the parameter message assembler and sends the domain and parameters together,
 * then awaits the reply that ManagerTask checks.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetDomainParametersTask extends ManagerTask {

	private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
		new SetDomainParametersMsg$Assembler()
	};

	private final String domain;
	private final String parameters;

	public SetDomainParametersTask(EventContext context, String domain, String parameters) {
		super(context);
		Assert.notNull(domain);
		this.domain = domain;
		// An empty parameters string passes this check; only null is refused.
		Assert.notNull(parameters);
		this.parameters = parameters;
	}

	protected void execute() throws Exception {
		SessionContext session = createConnection();
		registerAssemblers(session, assemblers);
		send(SetDomainParametersMsg.createOutgoing(session, domain, parameters));
	}

}
