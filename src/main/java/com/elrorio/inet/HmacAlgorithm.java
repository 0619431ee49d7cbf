package com.elrorio.inet;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

/**
 * The engine of {@link MacEngine}, the MAC in force before keys are exchanged: it computes
 * nothing and adds no bytes to a packet.
 */
public final class HmacAlgorithm extends MacSpi {

    protected int engineGetMacLength() {
        return 0;
    }

    protected void engineInit(Key key, AlgorithmParameterSpec params) {
    }

    protected void engineUpdate(byte input) {
    }

    protected void engineUpdate(byte[] input, int offset, int length) {
    }

    protected byte[] engineDoFinal() {
        return new byte[0];
    }

    protected void engineReset() {
    }
}
