/*
 * Source of the directory path a DataStore keeps its files in.
 */
package com.elrorio.inet.mft.datastore;

public interface DirectoryProvider {

    String getDirectory();
}
