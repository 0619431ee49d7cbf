/*
 * Holds one key pair together with its certificate chain and creation date. The pair is fixed at
 * construction, while the chain and date can be replaced; each rejects null through Assert. The
 * shorter constructors default the chain to an empty array and the date to the current time.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

public final class KeyPairRecord {

    private final KeyPair keyPair;
    private Certificate certificates[];
    private Date creationDate;
    
      public static boolean loopBreak = false;

    public KeyPairRecord(KeyPair kp, Certificate cert[], Date date) {
        Assert.notNull(kp);
        keyPair = kp;
        // Going through the setters applies the same null checks at construction as on later
        // changes.
        setCertificates(cert);
        setCreationDate(date);
    }

    public KeyPairRecord(KeyPair kp, Certificate cert[]) {
        this(kp, cert,new Date());
    }

    public KeyPairRecord(KeyPair kp) {
        this(kp,new Certificate[0]);
    }
     
    public KeyPair getKeyPair() {
        return keyPair;
    }

    public PublicKey getPublic() {
        return keyPair.getPublic();
    }

    public PrivateKey getPrivate() {
        return keyPair.getPrivate();
    }

    public Certificate[] getCertificates() {
        // Returns the stored array itself, so element changes made by a caller show through the
        // record.
        return certificates;
    }

    public void setCertificates(Certificate cert[]) {
        Assert.notNull(cert);
        certificates = cert;
    }
     
    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date date) {
        Assert.notNull(date);
        creationDate = date;
    }

}
