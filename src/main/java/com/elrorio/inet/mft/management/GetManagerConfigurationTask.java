package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg$Assembler;
import com.elrorio.util.event.EventContext;

/**
 * Request for the manager configuration
 *
 */
public final class GetManagerConfigurationTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new GetManagerConfigurationMsg$Assembler(),
                    new ManagerConfigurationMsg$Assembler()
            };
    private ManagerConfiguration configuration;

    public GetManagerConfigurationTask(EventContext context) {
        super(context);
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    protected void execute() throws Exception {
        configuration = null;

        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);

        ManagerConfigurationMsg msg = (ManagerConfigurationMsg) sendAndAwait(
                GetManagerConfigurationMsg.createOutgoing(ctx), ManagerConfigurationMsg.class);
        configuration = msg.getConfiguration();
    }
}
