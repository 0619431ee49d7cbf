/*
 * Pushes a security service configuration as a single outgoing message and waits for no reply. The
 * configuration given to the constructor is stored unchanged, and execute connects, registers the
 * one assembler and sends it in a SetSecurityServiceConfigurationMsg.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Request to set Security Service Config
 *
 */
public final class SetSecurityServiceConfigRequest extends ManagerTask {
    /**
     * Only the outgoing message's assembler is registered, because no reply type is awaited.
     */
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new SetSecurityServiceConfigurationMsg$Assembler(),
            };

    private final SecurityServiceConfiguration config;

    public SetSecurityServiceConfigRequest(EventContext context,
            SecurityServiceConfiguration config) {
        super(context);
        // Checked before it is stored, so execute never builds a message from a null
        // configuration.
        Assert.notNull(config);
        this.config = config;
    }

    /**
     * Returns the same object the constructor received.
     */
    public SecurityServiceConfiguration getConfiguration() {
        return config;
    }

    @Override
    protected void execute() throws Exception {
        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);

        // Unlike sendAndAwait, send is given no reply class, so execute has no result to store.
        send(SetSecurityServiceConfigurationMsg.createOutgoing(ctx, config));
    }
}
