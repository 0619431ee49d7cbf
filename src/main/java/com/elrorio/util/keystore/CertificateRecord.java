/*
 * Pairs a fixed Certificate reference with a changeable creation date, neither of which may be
 * null. The one-argument constructor stamps the current time, which
 * CertificateMapAssembler$DateAssembler later overwrites with stored dates.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

public final class CertificateRecord {

    private final Certificate certificate;
    private Date creationDate;

    public CertificateRecord( final Certificate certificate, final Date creationDate ) {
        Assert.notNull(certificate);

        this.certificate = certificate;
        // Going through the setter applies the same null check that later updates get.
        setCreationDate(creationDate);
    }

    public CertificateRecord( final Certificate certificate ) {
        this(certificate, new Date( ));
    }

    public Certificate getCertificate( ) {
        return certificate;
    }

    public PublicKey getPublicKey( ) {
        return certificate.getPublicKey( );
    }

    /**
     * Returns the stored Date object itself, so a caller mutating it changes this record.
     */
    public Date getCreationDate( ) {
        return creationDate;
    }

    public void setCreationDate( Date creationDate ) {
        Assert.notNull(creationDate);
        this.creationDate = creationDate;
    }

}
