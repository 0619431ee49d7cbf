package com.elrorio.util.serialization;

import java.io.File;

/**
 * Creates the data files in which services keep their objects, all in one format.
 */
public interface DataFileFactory {

    DataFile createDataFile(File file);
}
