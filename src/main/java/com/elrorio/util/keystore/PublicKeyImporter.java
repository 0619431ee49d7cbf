package com.elrorio.util.keystore;

import java.io.IOException;

public interface PublicKeyImporter {

    PublicKeyRecord getPublicKey( ) throws IOException;

}
