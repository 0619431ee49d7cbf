/*
 * Describes a named log file, with a predicate that decides whether a given file belongs to it.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;

public interface LogFile {

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String EXTENSION = ".log";
    
    public String getName();
    public File getFile();

    public boolean accepts(File file);    
}
