/*
 * Read-only view of a connection's URL, user name and password.
 */
package com.elrorio.inet.mft.datastore;

public interface ConnectionSettings {

    String getUrl();

    String getUsername();

    String getPassword();
}
