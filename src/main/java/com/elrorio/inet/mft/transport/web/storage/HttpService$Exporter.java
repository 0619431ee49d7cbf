/*
 * Accepts whether plain HTTP and HTTPS access are allowed.
 */
package com.elrorio.inet.mft.transport.web.storage;

public interface HttpService$Exporter {

    void setHttpAllowed( boolean httpAllowed);

    void setHttpsAllowed( boolean httpsAllowed);
}
