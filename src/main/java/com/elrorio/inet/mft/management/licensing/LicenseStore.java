/*
 * Contract for storing and loading a single License, implemented by LicenseFile.
 */
package com.elrorio.inet.mft.management.licensing;

import java.io.IOException;

public interface LicenseStore {
    void write(License param) throws IOException;

    License read() throws IOException;
}
