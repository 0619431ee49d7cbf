/*
 * Accepts WebDAV access settings: whether HTTP, HTTPS and the applet are allowed, a redirection
 * URL, and two display switches.
 */
package com.elrorio.inet.mft.transport.web.storage;

public interface WebDavService$Exporter {

    void setHttpAllowed( boolean httpAllowed);

    void setHttpsAllowed( boolean httpsAllowed);

    void setAppletAllowed( boolean appletAllowed);

    void setRedirectionUrl( String redirectUrl);

    void setShowLoginInfo( boolean showLoginInfo);

    void setShowAccountLink( boolean showAccountLink);
}
