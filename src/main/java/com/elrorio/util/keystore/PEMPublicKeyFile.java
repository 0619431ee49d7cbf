package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

/**
 * A public key in a PEM file: its X.509 encoding in Base64 between a BEGIN and an END line.
 */
public class PEMPublicKeyFile implements PublicKeyImporter, PublicKeyExporter {

    private static final String BEGIN = "-----BEGIN PUBLIC KEY-----";
    private static final String END = "-----END PUBLIC KEY-----";
    private static final String[] ALGORITHMS = {"RSA", "DSA"};

    private final File file;

    public PEMPublicKeyFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            StringBuffer data = new StringBuffer();
            boolean inside = false;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.equals(BEGIN)) {
                    inside = true;
                } else if (line.equals(END)) {
                    break;
                } else if (inside) {
                    data.append(line);
                }
            }
            if (!inside) {
                throw new IOException(file.getPath());
            }
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64Format.parseData(data.toString()));
            for (int i = 0; i < ALGORITHMS.length; i++) {
                try {
                    return new PublicKeyRecord(KeyFactory.getInstance(ALGORITHMS[i]).generatePublic(keySpec));
                } catch (Exception e) {
                    // not a key of this algorithm: try the next one
                }
            }
            throw new IOException(file.getPath());
        } finally {
            IOTools.close(reader);
        }
    }

    public synchronized void setPublicKey(PublicKeyRecord publicKey) throws IOException {
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        try {
            writer.write(BEGIN);
            writer.newLine();
            writer.write(Base64Format.formatData(publicKey.getKey().getEncoded()));
            writer.newLine();
            writer.write(END);
            writer.newLine();
        } finally {
            IOTools.close(writer);
        }
    }
}
