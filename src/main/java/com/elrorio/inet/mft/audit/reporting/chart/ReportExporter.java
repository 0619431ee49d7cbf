/*
 * Interface for writing a ReportChart to a File location and returning a String; export may throw
 * IOException.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import java.io.File;
import java.io.IOException;

public interface ReportExporter {


    public static final int
            NAME = 0,
            FORMAT_HTML = 1;
    

    String getName();

    String export(ReportChart chart, File location) throws IOException;

}
