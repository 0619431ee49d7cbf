/*
 * Read side of the HTTP service settings: protocol flags, a redirection URL, display switches,
 * connection timeout, language and icon maps, and an auto-logout timeout.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;

import java.util.Map;

public interface HttpService$Importer {

    boolean getHttpAllowed();

    boolean getHttpsAllowed();

    String getRedirectionUrl();

    boolean getShowLoginInfo();

    boolean getShowAccountLink();

    boolean getShowButtonsShortcuts();

    long getConnectionTimeout();

    Map getLanguages();

    Map getIcons();

    AutoLogoutTimeout getAutoLogoutTimeout();

    boolean getShowTransferType();
}
