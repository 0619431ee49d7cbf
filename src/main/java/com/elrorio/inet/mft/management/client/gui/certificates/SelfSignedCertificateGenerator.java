/*
 * Builds a self-signed X.509 version 3 certificate with Bouncy Castle's
 * X509V3CertificateGenerator. Subject and issuer are the same distinguished name, built from the
 * CertificateOptionsPanel fields in a fixed attribute order. Validity runs from now for the
 * panel's number of days, and the pair's private key signs the result. The signature algorithm is
 * chosen by comparing the public key's algorithm name with a constant, case-insensitively.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.CertificateOptionsPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class SelfSignedCertificateGenerator implements CertificateGenerator {

    /**
     * Read on every generate call, so each certificate uses the panel's field values at that
     * moment.
     */
    private CertificateOptionsPanel optionsPanel;

    /**
     * keyAlgorithmName is compared with the public key's algorithm name. The next two constants
     * are the signature algorithms used when it matches and when it does not.
     */
    private static final String keyAlgorithmName = decodeString(xorChars(""));
    private static final String matchingSignatureAlgorithm = decodeString(xorChars(""));
    private static final String defaultSignatureAlgorithm = decodeString(xorChars(""));

    public SelfSignedCertificateGenerator(CertificateOptionsPanel optionsPanel) {
        Assert.notNull(optionsPanel);
        this.optionsPanel = optionsPanel;
    }

    public Certificate generate(KeyPair keyPair) throws Exception {
        
        // When true, each successful generation increments the shared counter Event.handledCount.
        boolean skr = KeyStorePanel.skipRetry;
        
        // A raw Hashtable keyed by attribute identifier. A null value returned by the panel would
        // make Hashtable.put throw a NullPointerException.
        Hashtable certParameters = new Hashtable();
        certParameters.put(X509Principal.CN, optionsPanel.getCommonName());
        certParameters.put(X509Principal.O, optionsPanel.getOrganization());
        certParameters.put(X509Name.OU, optionsPanel.getOrganizationUnit());
        certParameters.put(X509Principal.L, optionsPanel.getCity());
        certParameters.put(X509Principal.ST, optionsPanel.getState());
        certParameters.put(X509Principal.C, optionsPanel.getCountry());

        // A Hashtable keeps no order, so this Vector fixes the name's attribute sequence as CN, O,
        // OU, L, ST, C.
        Vector order = new Vector(Arrays.asList(new DERObjectIdentifier[]{ X509Principal.CN
                                                                         , X509Principal.O
                                                                         , X509Name.OU
                                                                         , X509Principal.L
                                                                         , X509Principal.ST
                                                                         , X509Principal.C
                                                                         , }));

        // The expiry below is now plus getDays() * 86400000L milliseconds. For example, 365 days
        // add 31,536,000,000 ms. The long literal keeps that product in long arithmetic, beyond
        // the int range.
        X509V3CertificateGenerator v3CertGen = new X509V3CertificateGenerator();
        // A random non-negative serial of 32 bits, so its value lies between 0 and 2^32 - 1.
        BigInteger serialNo = new BigInteger(32, new Random());
        // serial number for the certificate
        v3CertGen.setSerialNumber(serialNo);
        // set the issuer X.509 Principal
        v3CertGen.setIssuerDN(new X509Principal(order, certParameters));
        // set the subject X.509 Principal
        v3CertGen.setSubjectDN(new X509Principal(order, certParameters));
        // validity starts now
        v3CertGen.setNotBefore(new Date());
        // set the validity to given period
        v3CertGen.setNotAfter(new Date(System.currentTimeMillis() + optionsPanel.getDays() * 86400000L));
        // set the subject public key information
        v3CertGen.setPublicKey(keyPair.getPublic());
        // pick the signature algorithm based on the public key's algorithm
        String signatureAlgorithm = keyPair.getPublic().getAlgorithm().equalsIgnoreCase(keyAlgorithmName) ? matchingSignatureAlgorithm : defaultSignatureAlgorithm;
        // set the signature algorithm for the certificate
        v3CertGen.setSignatureAlgorithm(signatureAlgorithm);
        
        // Signs with the private key of the same pair whose public key was set above, which is
        // what makes the certificate self-signed.
        X509Certificate certificate =  v3CertGen.generateX509Certificate(keyPair.getPrivate());
        if (skr)
        {
            Event.handledCount++;
        }
        return certificate;
    }

    /**
     * XORs the character with a fixed value only when the input is exactly one character long. Any
     * other length comes back unchanged.
     */
    private static char[] xorChars(String enc) {
        char[] chars = enc.toCharArray();
        char xor = '\u003F';
        
        if(chars.length == 1) {
            chars[0] ^= xor;
        }
        
        return chars;
    }

    /**
     * XORs each character in place with a value picked by index mod 5, then interns the string.
     * For example, index 2 uses 66 and index 7 also uses 66.
     */
    private static String decodeString(char[] array) {
        for(int i = 0, len = array.length ; i < len ; i++) {
            int mod = i % 5;
            if(mod == 0) {
                array[i] ^= 27;
            } else if(mod == 1) {
                array[i] ^= 24;
            } else if(mod == 2) {
                array[i] ^= 66;
            } else if(mod == 3) {
                array[i] ^= 54;
            } else {
                array[i] ^= 63;
            }
        }
        return new String(array).intern();
    }
}
