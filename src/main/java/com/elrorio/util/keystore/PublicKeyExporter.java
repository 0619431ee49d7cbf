package com.elrorio.util.keystore;

import java.io.IOException;

public interface PublicKeyExporter {

    void setPublicKey( PublicKeyRecord publicKey ) throws IOException;

}
