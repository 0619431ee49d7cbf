package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg$Assembler;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;

/**
 * Request for the web configuration, with the default ciphers, the login resources and the logo
 *
 */
public final class WebConfigurationRequest extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new GetWebConfigurationMsg$Assembler(),
                    new WebConfigurationMsg$Assembler()
            };
    private WebConfigurationMsg configurationMsg;

    public WebConfigurationRequest(EventContext context) {
        super(context);
    }

    public WebConfiguration getConfiguration() {
        return configurationMsg.getConfiguration();
    }

    public String[] getServerNames() {
        return configurationMsg.getDefaultCiphers();
    }

    public TaggedProperties[] getData() {
        return configurationMsg.getLoginResources();
    }

    public byte[] getAdditionalData() {
        return configurationMsg.getLogo();
    }

    @Override
    protected void execute() throws Exception {
        configurationMsg = null;

        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);

        configurationMsg = (WebConfigurationMsg) sendAndAwait(GetWebConfigurationMsg.createOutgoing(ctx),
                WebConfigurationMsg.class);
    }
}
