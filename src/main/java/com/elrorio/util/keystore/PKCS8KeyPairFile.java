package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * A key pair in a file that holds the private key in its PKCS#8 encoding; the public key is
 * derived from the private one when read.
 */
public class PKCS8KeyPairFile implements KeyPairImporter, KeyPairExporter {

    private static final String RSA = "RSA";
    private static final String DSA = "DSA";

    private final File file;

    public PKCS8KeyPairFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized KeyPairRecord getKeyPair() throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            IOTools.read(data, in);
        } finally {
            IOTools.close(in);
        }
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(data);
        try {
            PrivateKey privateKey = KeyFactory.getInstance(RSA).generatePrivate(keySpec);
            RSAPrivateCrtKey key = (RSAPrivateCrtKey) privateKey;
            PublicKey publicKey = KeyFactory.getInstance(RSA).generatePublic(
                new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
            return new KeyPairRecord(new KeyPair(publicKey, privateKey));
        } catch (Exception e) {
            // not an RSA key: try DSA
        }
        try {
            DSAPrivateKey key = (DSAPrivateKey) KeyFactory.getInstance(DSA).generatePrivate(keySpec);
            DSAParams params = key.getParams();
            PublicKey publicKey = KeyFactory.getInstance(DSA).generatePublic(new DSAPublicKeySpec(
                params.getG().modPow(key.getX(), params.getP()), params.getP(), params.getQ(), params.getG()));
            return new KeyPairRecord(new KeyPair(publicKey, key));
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public synchronized void setKeyPair(KeyPairRecord keyPair) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(keyPair.getPrivate().getEncoded());
        } finally {
            IOTools.close(out);
        }
    }
}
