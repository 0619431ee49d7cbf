/*
 * Callback contract through which an EmailConfigurationEvent reaches onEmailConfiguration.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface EmailEventHandler extends EventHandler
{

    public abstract void onEmailConfiguration(EmailConfigurationEvent emailconfigurationevent);
}
