package com.elrorio.inet.mft.management.server;

import com.elrorio.KeyPairSigner;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.licensing.LicenseFile;
import com.elrorio.inet.mft.management.licensing.LicenseStore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.security.PublicKey;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Offers the licence of the licence file when the licence manager asks for one. The licence is
 * taken only when its signature checks against the product's public key and no licence check
 * denies it; otherwise the licence given at start stays in force.
 */
class LicenseLoader implements RequestHandler {

    /**
     * The public key that the product's licences are signed with. This build holds none, so no
     * licence file passes the signature check.
     */
    private static final PublicKey PRODUCT_KEY = null;

    private final EventContext context;
    private final File file;
    private final LicenseStore store;
    private final Logger logger = Logger.getLogger(LicenseLoader.class.getName());

    public LicenseLoader(EventContext context, String fileName) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(fileName);
        this.file = new File(fileName);
        this.store = new LicenseFile(file, new KeyPairSigner(PRODUCT_KEY, null));
        context.bind(LicenseEvent.class, this);
    }

    public void handleRequest(LicenseEvent event) {
        if (!file.exists()) {
            return;
        }
        try {
            License license = store.read();
            new LicensePermissionRequest(context, license).dispatch();
            event.setLicense(license);
        } catch (Exception e) {
            logger.log(Level.WARNING, "The licence file is refused: " + file.getAbsolutePath(), e);
        }
    }
}
