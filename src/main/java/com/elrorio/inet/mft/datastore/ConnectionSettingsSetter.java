/*
 * Write-side counterpart that receives a connection's URL, user name and password.
 */
package com.elrorio.inet.mft.datastore;

public interface ConnectionSettingsSetter {

    void setUrl(String s);

    void setUsername(String s);

    void setPassword(String s);
}
