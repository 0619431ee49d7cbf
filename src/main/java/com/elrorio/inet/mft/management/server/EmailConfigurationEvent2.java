package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

public class EmailConfigurationEvent2 extends Event {

	private EmailServiceConfiguration configuration;
	private Properties properties;

	public EmailConfigurationEvent2(EventContext context) {
		super(context);
	}

	public EmailServiceConfiguration getConfiguration() {
		return configuration;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setConfigurationAndProperties(EmailServiceConfiguration configuration2, Properties properties2) {
		Assert.notNull(configuration2);
		configuration = configuration2;
		Assert.notNull(properties2);
		properties = properties2;
		setHandled();
	}

	public EmailConfigurationEvent2 fire() {
		iterateHandlers();
		assertHandled();
		return this;
	}

	protected void accept(EventHandler eventHandler) {
		((SecurityEventHandler) eventHandler).onManagementEvent(this);
	}

}
