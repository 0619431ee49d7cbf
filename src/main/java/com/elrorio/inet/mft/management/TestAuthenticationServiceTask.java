/*
 * Asks the server to try a username and password against an authentication service described by a
 * ServiceDescriptor, and reports the outcome through the reply check. Unlike the final task
 * classes beside it, this class can be subclassed.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class TestAuthenticationServiceTask extends ManagerTask {

	private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
		new TestAuthenticationServiceMsg$Assembler()
	};

	private final ServiceDescriptor service;
	private final String username;
	private final String password;

	public TestAuthenticationServiceTask(EventContext context, ServiceDescriptor service, String username, String password) {
		super(context);
		Assert.notNull(service);
		this.service = service;
		// The username goes through isValidString, a different check from notNull. The password
		// only has to be non-null, so an empty password is accepted.
		Assert.isValidString(username);
		this.username = username;
		Assert.notNull(password);
		this.password = password;
	}

	protected void execute() throws Exception {
		SessionContext session = createConnection();
		registerAssemblers(session, assemblers);
		send(TestAuthenticationServiceMsg.createOutgoing(session, service, username, password));
	}

}
