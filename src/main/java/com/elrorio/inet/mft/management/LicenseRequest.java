/*
 * Fetches license information and keeps the whole LicenseMsg reply instead of copying out its
 * parts. execute clears the stored reply, connects, registers the request and reply assemblers,
 * sends GetLicenseMsg and waits for the LicenseMsg. Each getter reads its value straight from that
 * stored reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg$Assembler;
import com.elrorio.inet.mft.management.messages.LicenseMsg;
import com.elrorio.inet.mft.management.messages.LicenseMsg$Assembler;
import com.elrorio.inet.util.NetworkInterfaceInfo;
import com.elrorio.util.event.EventContext;

/**
 * Request for License
 *
 */
public final class LicenseRequest extends ManagerTask {
    /**
     * Shared by all instances; it covers the GetLicenseMsg request and the LicenseMsg reply.
     */
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[] {
                    new GetLicenseMsg$Assembler(),
                    new LicenseMsg$Assembler()
            };

    /**
     * Null before execute and after a run that throws. Every getter dereferences it, so each one
     * throws NullPointerException if called in that state.
     */
    private LicenseMsg licenseMsg;

    public LicenseRequest(EventContext context) {
        super(context);
    }

    public License getLicense() {
        return licenseMsg.getLicense();
    }

    public Class[] getAllowedDescriptors() {
        return licenseMsg.getAllowedDescriptors();
    }

    public boolean isClientKeysAllowed() {
        return licenseMsg.isClientKeysAllowed();
    }

    public boolean isAccountQuotaAllowed() {
        return licenseMsg.isAccountQuotaAllowed();
    }

    public NetworkInterfaceInfo[] getInterfaces() {
        return licenseMsg.getInterfaces();
    }

    @Override
    protected void execute() throws Exception {
        // Cleared first so that values from an earlier run are never served after this run fails.
        licenseMsg = null;

        SessionContext ctx = createConnection();
        registerAssemblers(ctx, assemblers);

        // The assignment is the last step, so licenseMsg changes only when sendAndAwait returns
        // and the cast succeeds.
        licenseMsg = (LicenseMsg) sendAndAwait(GetLicenseMsg.createOutgoing(ctx), LicenseMsg.class);
    }
}
