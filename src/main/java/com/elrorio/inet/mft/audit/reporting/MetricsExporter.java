/*
 * Contract for writing one metrics object through a writer, given a temporary directory, and
 * returning a file.
 */
package com.elrorio.inet.mft.audit.reporting;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public interface MetricsExporter
{
    public Class getMetricsClass();

    public File export(Metrics metricses, Writer writer, File tempDir) throws IOException;
}
