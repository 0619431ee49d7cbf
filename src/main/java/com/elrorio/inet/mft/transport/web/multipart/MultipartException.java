/*
 * Servlet exception signalling that a multipart request could not be resolved, with an optional
 * underlying cause.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import javax.servlet.ServletException;

public class MultipartException extends ServletException {

    public MultipartException(String message) {
        super(message);
    }

    public MultipartException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

}
