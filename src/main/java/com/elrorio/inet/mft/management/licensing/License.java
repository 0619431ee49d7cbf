/*
 * Holds one license's product, owner, type, optional host and optional expiration date in final
 * fields. LicenseFile writes and reads instances of it.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.util.Assert;

import java.util.Date;

public class License {
    private final String product;
    private final String owner;
    private final String type;
    private final String host;
    private final Date expirationDate;

    public License(
        String product,
        String owner,
        String type,
        String host,
        Date expirationDate
    ) {
        // Product, owner and type are checked with Assert.isValidString; host and expirationDate
        // are not checked. LicenseFile uses null in those two fields for "no host" and "no
        // expiry".
        Assert.isValidString(product);
        this.product = product;
        Assert.isValidString(owner);
        this.owner = owner;
        Assert.isValidString(type);
        this.type = type;
        this.host = host;
        this.expirationDate = expirationDate;
    }

    public String getProduct() {
        return product;
    }

    public String getOwner() {
        return owner;
    }

    public String getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    /**
     * Returns the stored Date instance itself.
     */
    public Date getExpirationDate() {
        return expirationDate;
    }

    public static boolean checkFlag;
}
