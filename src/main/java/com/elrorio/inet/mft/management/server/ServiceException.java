/*
 * A checked exception that holds a required non-null detail string, kept separately from the
 * exception message, which is never set.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;

public class ServiceException extends Exception {

    private final String detail;

    public ServiceException(String detail) {
        Assert.notNull(detail);
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
