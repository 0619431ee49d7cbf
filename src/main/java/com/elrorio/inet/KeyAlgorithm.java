package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A class that provides various operations required by a key algorithm such as key generation, signature, etc.
 */
public abstract class KeyAlgorithm {
    private String name;
    public static boolean debug;

    /**
     * Key algorithm constructor.
     * 
     * Precondition: name notNull
     * 
     * @param name algorithm name.
     */
    protected KeyAlgorithm(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    /**
     * Returns the name of the key algorithm.
     * 
     * Postcondition: result notNull
     * 
     * @return name of the key algorithm.
     */
    public String getName() {
        return name;
    }

    /**
     * Encode a public key. Essentially the inverse of decodePublicKey.
     * 
     * @param publicKey the public key.
     * @return the encoded public key.
     * @throws InetException general INet error.
     */
    public abstract byte[] encodePublicKey(PublicKey publicKey) throws InetException;

    /**
     * Decode and return a public key.
     * 
     * @param encoded the public key.
     * @return the public key.
     * @throws InetException general INet error.
     */
    public abstract PublicKey decodePublicKey(byte[] encoded) throws InetException;

    /**
     * Generate and returns a key pair.
     * 
     * @return a keypair.
     * @throws InetException general INet error.
     */
    public abstract KeyPair generateKeyPair2() throws InetException;
  
    /**
     * Generate and returns a signature based on the passed data and key.
     * 
     * @param data the data to sign.
     * @param privateKey the key.
     * @return the signature of the data.
     * @throws InetException general INet error.
     */
    public abstract byte[] sign(byte[] data, PrivateKey privateKey) throws InetException;

    /**
     * 
     * Verify that a signature for some data matches and is generated using the
     * correct public key.
     * 
     * @param data the data that was signed.
     * @param sig the signature that was generated for the data.
     * @param key the publickey used to sign the signature generated for the data.
     * @throws InetException general INet error.
     */
    public abstract void verify(byte[] data, byte[] sig, PublicKey key) throws InetException;

    public abstract byte[] encrypt(byte[] data) throws InetException;
   
}
