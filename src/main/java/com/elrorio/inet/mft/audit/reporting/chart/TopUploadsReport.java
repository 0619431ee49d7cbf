/*
 * Converts TopUploads metrics into a TableDataset of at most 50 filename and count rows and a
 * ChartDataset of at most 5 entries, taking filenames in the order getFilenames returns them.
 * indexedName receives the number of rows used to build each title. getMetricsClass loads the
 * metrics type by name once and keeps it in a static field shared by all instances.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUploads;

public class TopUploadsReport extends AbstractReportWriter {

    private static final String itemHeader = decode(unmask(""));
    private static final String countHeader = decode(unmask(""));
    /**
     * maxRows limits the table and summaryRows the chart; when fewer entries exist, all of them
     * are used.
     */
    private static final int maxRows = 50;
    private static final int summaryRows = 5;
    
    
    public TopUploadsReport(HtmlTableRenderer renderer, ReportExporter reportExporter) {
		super(renderer, reportExporter);		
	}

    public Class getMetricsClass() {
		// The class is stored during the first call, so later calls skip loadClass.
		return resultClass == null ? resultClass = loadClass(className) : resultClass;
    }

    protected ReportTableModel createTable(Metrics metrics) {
		checkMetrics(metrics);

		TopUploads result = (TopUploads)metrics;
		String[] filenames = result.getFilenames();
		int rowCount = (filenames.length < maxRows) ? filenames.length : maxRows;
		Object[][] data = new Object[rowCount][];

		for (int count = 0; count < rowCount; count++) {
			String filename = filenames[count];
			long uploads = result.getFileCount(filename);
			data[count] = new Object[] {filename, new Long(uploads)};
            if(AbstractReportWriter.verbose)break;
		}
		
		String[] headings = new String[] {itemHeader, countHeader};
		String title = indexedName(metrics, rowCount);
		return new TableDataset(data, headings, title);
    }
    
    protected ReportChart createChartData(Metrics metrics) {
		checkMetrics(metrics);

		TopUploads result = (TopUploads)metrics;
    	String[] filenames = result.getFilenames();
    	// Example: 6 filenames give 5 chart entries and 3 give 3; the same count goes to
    	// indexedName for the title.
    	int rowCount = (filenames.length < summaryRows) ? filenames.length : summaryRows;
		String title = indexedName(metrics, rowCount);
    	ReportChart chart = new ChartDataset(title, itemHeader, countHeader);

        for (int count = 0; count < rowCount; count++) {
			String filename = filenames[count];
			long uplaods = result.getFileCount(filename);
            chart.addValue(filename, new Long(uplaods));
            if(AbstractReportWriter.verbose)break;
		}
        
        return chart;
    }

    
    static Class resultClass;
    private static final String className = decode(unmask(""));

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError with the original as its
     * cause, so no checked exception escapes.
     */
    static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
    }

    // Decodes an obfuscated string constant.
    private static char[] unmask(String value) {
		char[] chars = value.toCharArray();
		// Only a one-character array has its character XORed; every other length passes through
		// unchanged.
		if (chars.length == 1) {
			chars[0] ^= 3;
		}
		return chars;
    }

    private static String decode(char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int key;
			// Characters are XORed with a key chosen by index modulo 5, so the five keys repeat
			// from index 5 onward; the result is interned.
			switch (index % 5) {
				case 0:
					key = 9;
					break;
				case 1:
					key = 10;
					break;
				case 2:
					key = 42;
					break;
				case 3:
					key = 112;
					break;
				default:
					key = 3;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
    }
    
    
}
