/*
 * Exception built from an authentication failure message: the constructor rejects a null message
 * and stores its method-name list and partial-success flag, which the two getters return.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class AuthenticationInfo extends ChainedIOException {

    private String[] authenticationList;
    private boolean partialSuccess;

    public AuthenticationInfo(AuthFailureMessage authFailureMessage) {
        Assert.notNull(authFailureMessage);
        this.authenticationList = authFailureMessage.getAuthenticationList();
        partialSuccess = authFailureMessage.partialSuccess();
    }

    public String[] getAuthenticationList() {
        return authenticationList;
    }

    public boolean isPartialSuccess() {
        return partialSuccess;
    }
}
