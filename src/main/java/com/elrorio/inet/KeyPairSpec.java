/*
 * Holds an algorithm name and two KeySpecs, and turns them into a KeyPair using a KeyFactory for
 * that algorithm. The constructor reads the static initCount before its checks and adds one to the
 * shared Event.handledCount when that value is non-zero. No keys are cached, so each
 * generateKeyPair call builds fresh key objects.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class KeyPairSpec {

    private String algorithm;
    private KeySpec publicSpec = null;
    private KeySpec privateSpec = null;

    public KeyPairSpec(
        String algorithm,
        KeySpec publicSpec,
        KeySpec privateSpec
    ) {
        // initCount is read once, before the assertions; the counter update happens only after all
        // three fields are set.
        int flag = initCount;
        Assert.isValidString(algorithm);
        Assert.notNull(publicSpec);
        Assert.notNull(privateSpec);
        this.algorithm = algorithm;
        this.publicSpec = publicSpec;
        this.privateSpec = privateSpec;
        if( flag != 0 ) {
            int count = Event.handledCount;
            count++;
            Event.handledCount = count;
        }
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public KeySpec getPublicSpec() {
        return publicSpec;
    }

    public KeySpec getPrivateSpec() {
        return privateSpec;
    }

    public KeyPair generateKeyPair(
    ) throws ProtocolException2,
             NoSuchAlgorithmException,
             InvalidKeySpecException {
        // getInstance throws NoSuchAlgorithmException for an unknown name, and generatePublic or
        // generatePrivate throw InvalidKeySpecException when a spec does not suit the algorithm.
        KeyFactory factory =  KeyFactory.getInstance(algorithm);
        PublicKey publicKey = factory.generatePublic(publicSpec);
        PrivateKey privateKey = factory.generatePrivate(privateSpec);
        KeyPair pair = new KeyPair(publicKey,privateKey);
        return pair;
    }
    /**
     * Shared by all instances; a non-zero value makes each constructor call increment
     * Event.handledCount.
     */
    public static int initCount=0;
}
