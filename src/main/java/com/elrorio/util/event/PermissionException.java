/*
 * Checked exception for a denied permission. PermissionRequest stores one when a handler denies
 * the request and throws it from assertNotDenied. Its four constructors mirror those of Exception.
 */
package com.elrorio.util.event;

public class PermissionException extends Exception {

    public PermissionException() {
        super();
    }

    ////////////////////////////////////////////////////////////////////////////

    public PermissionException(String reason) {
        super(reason);
    }

    ////////////////////////////////////////////////////////////////////////////

    public PermissionException(Throwable source) {
        super(source);
    }

    ////////////////////////////////////////////////////////////////////////////

    public PermissionException(String reason, Throwable source) {
        super(reason, source);
    }
}
