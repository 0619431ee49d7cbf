/*
 * Sends a web configuration, a TaggedProperties array and a certificate byte array in one outgoing
 * message, with no reply awaited. The constructor checks and stores all three, the getters return
 * them as stored, and execute connects, registers the single assembler and sends
 * SetWebConfigurationMsg.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;

/**
 * Request to set Web Config
 *
 */
public final class SetWebConfigRequest extends ManagerTask {
    /**
     * Shared by all instances; it holds only the assembler for the outgoing message.
     */
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new SetWebConfigurationMsg$Assembler(),
            };

    private final WebConfiguration config;
    private final TaggedProperties[] props;
    /**
     * A raw byte array; it is kept by reference and passed unchanged to the message.
     */
    private final byte[] certs;

    public SetWebConfigRequest(EventContext context, WebConfiguration config,
            TaggedProperties[] props, byte[] certs) {
        super(context);
        // Each argument goes through Assert.notNull before it is assigned.
        Assert.notNull(config);
        this.config = config;
        Assert.notNull(props);
        this.props = props;
        Assert.notNull(certs);
        this.certs = certs;
    }

    public WebConfiguration getConfiguration() {
        return config;
    }

    /**
     * Returns the same array the constructor received; no copy is made here.
     */
    public TaggedProperties[] getProperties() {
        return props;
    }

    /**
     * Returns the certs array under the name getData.
     */
    public byte[] getData() {
        return certs;
    }

    @Override
    protected void execute() throws Exception {
        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);

        // A one-way send of all three stored values; there is no reply to wait for.
        send(SetWebConfigurationMsg.createOutgoing(ctx, config, props, certs));
    }
}
