/*
 * Receives a directory path; DataStore.applyDirectory passes its absolute path here.
 */
package com.elrorio.inet.mft.datastore;

public interface DirectorySetter {

    void setDirectory(String s);
}
