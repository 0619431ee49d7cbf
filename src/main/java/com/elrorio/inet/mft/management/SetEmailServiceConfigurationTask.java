/*
 * Pushes an email service configuration, plus an extra Properties set, to the server in one
 * request. Both objects are held by reference and read only when execute builds the message, so
 * edits made before the task runs are included. getConfiguration returns the stored configuration.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Properties;

public final class SetEmailServiceConfigurationTask extends ManagerTask {

	private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
		new SetEmailServiceConfigurationMsg$Assembler()
	};

	private final EmailServiceConfiguration configuration;
	private final Properties properties;

	public SetEmailServiceConfigurationTask(EventContext context, EmailServiceConfiguration configuration, Properties properties) {
		super(context);
		Assert.notNull(configuration);
		this.configuration = configuration;
		Assert.notNull(properties);
		this.properties = properties;
	}

	public EmailServiceConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * The reply is validated inside send. The returned message is not used, so a rejected update
	 * shows up only as an exception.
	 */
	protected void execute() throws Exception {
		SessionContext session = createConnection();
		registerAssemblers(session, assemblers);
		send(SetEmailServiceConfigurationMsg.createOutgoing(session, configuration, properties));
	}

}
