package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg$Assembler;
import com.elrorio.util.event.EventContext;

/**
 * Request for the security service configuration
 *
 */
public final class GetSecurityConfigurationTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new GetSecurityServiceConfigurationMsg$Assembler(),
                    new SecurityServiceConfigurationMsg$Assembler()
            };
    private SecurityServiceConfiguration configuration;

    public GetSecurityConfigurationTask(EventContext context) {
        super(context);
    }

    public SecurityServiceConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    protected void execute() throws Exception {
        configuration = null;

        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);

        SecurityServiceConfigurationMsg msg = (SecurityServiceConfigurationMsg) sendAndAwait(
                GetSecurityServiceConfigurationMsg.createOutgoing(ctx), SecurityServiceConfigurationMsg.class);
        configuration = msg.getConfiguration();
    }
}
