/*
 * Retrieves the email service configuration together with a Properties set in one request and
 * reply exchange. execute connects and registers the request and reply assemblers. It then sends
 * GetEmailServiceConfigurationMsg and waits for an EmailServiceConfigurationMsg, whose two parts
 * are copied into the fields that the getters return.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg$Assembler;
import com.elrorio.util.event.EventContext;

import java.util.Properties;

/**
 * Request for Email Config
 *
 */
public final class EmailConfigRequest extends ManagerTask {
    /**
     * Shared by all instances; covers the outgoing request type and the expected reply type.
     */
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new GetEmailServiceConfigurationMsg$Assembler(),
                    new EmailServiceConfigurationMsg$Assembler()
            };
    /**
     * Null before execute runs, and also after a run that throws, because execute clears it before
     * connecting.
     */
    private EmailServiceConfiguration configuration;
    /**
     * Assigned from the same reply, straight after configuration.
     */
    private Properties properties;

    public EmailConfigRequest(EventContext context) {
        super(context);
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    @Override
    protected void execute() throws Exception {
        configuration = null;

        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);

        // The Class argument names the reply type to wait for, and the cast to
        // EmailServiceConfigurationMsg depends on the returned message being of that class.
        EmailServiceConfigurationMsg msg =
                (EmailServiceConfigurationMsg) sendAndAwait(GetEmailServiceConfigurationMsg.createOutgoing(ctx),
                        EmailServiceConfigurationMsg.class);
        configuration = msg.getConfiguration();
        properties = msg.getProperties();
    }
}
