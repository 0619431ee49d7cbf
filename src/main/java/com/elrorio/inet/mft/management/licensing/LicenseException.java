/*
 * IOException subtype that LicenseFile.parse uses to wrap any parse or signature failure, keeping
 * only the message.
 */
package com.elrorio.inet.mft.management.licensing;

import java.io.IOException;

public class LicenseException extends IOException {
    public LicenseException() {
        super();
    }

    public LicenseException(String message) {
        super(message);
    }
}
