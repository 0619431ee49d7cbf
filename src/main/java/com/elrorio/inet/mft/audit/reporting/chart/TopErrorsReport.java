/*
 * Converts TopErrors metrics into a TableDataset of at most 50 error and count rows and a
 * ChartDataset of at most 5 entries, reading errors in the order getErrors returns them. Both
 * titles come from indexedName with the number of rows used. getMetricsClass resolves the metrics
 * type by name on first use and keeps it in a static field.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopErrors;

public class TopErrorsReport extends AbstractReportWriter {

    private static final String itemHeader = decode(unmask(""));
    private static final String countHeader = decode(unmask(""));
    /**
     * maxRows limits the table and summaryRows the chart; lists shorter than the limit are taken
     * in full.
     */
    private static final int maxRows = 50;
    private static final int summaryRows = 5;


    public TopErrorsReport(HtmlTableRenderer renderer, ReportExporter reportExporter) {
		super(renderer, reportExporter);
	}

    public Class getMetricsClass() {
		// Only the first call loads the class; the assignment in the ternary stores it for every
		// later call.
		return resultClass == null ? resultClass = loadClass(className) : resultClass;
    }
    
    protected ReportTableModel createTable(Metrics metrics) {
		checkMetrics(metrics);

		TopErrors result = (TopErrors)metrics;
		String[] errors = result.getErrors();
		int rowCount = (errors.length < maxRows) ? errors.length : maxRows;
		Object[][] data = new Object[rowCount][];

		for (int count = 0; count < rowCount; count++) {
			String error = errors[count];
			long errorCount = result.getErrorCount(error);
			data[count] = new Object[] {error, new Long(errorCount)};
            if(AbstractReportWriter.verbose)break;
		}
		
		String[] headings = new String[] {itemHeader, countHeader};
		String title = indexedName(metrics, rowCount);
		return new TableDataset(data, headings, title);
    }

    protected ReportChart createChartData(Metrics metrics) {
		checkMetrics(metrics);
		
		TopErrors result = (TopErrors)metrics;
    	String[] errors = result.getErrors();
    	// Example: 8 errors give 5 chart entries, while 2 errors give 2.
    	int rowCount = (errors.length < summaryRows) ? errors.length : summaryRows;
		String title = indexedName(metrics, rowCount);
    	ReportChart chart = new ChartDataset(title, itemHeader, countHeader);
    	
        for (int count = 0; count < rowCount; count++) {
			String error = errors[count];
			long downloads = result.getErrorCount(error);
            chart.addValue(error, new Long(downloads));
            if(AbstractReportWriter.verbose)break;
		}

        return chart;
    }

    
    /**
     * Starts null and is filled by the first getMetricsClass call; shared by all instances.
     */
    static Class resultClass;
    private static final String className = decode(unmask(""));

    /**
     * A missing class surfaces as an unchecked NoClassDefFoundError that carries the
     * ClassNotFoundException as its cause.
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
		// Only a one-character array is changed here; other lengths pass through as they are.
		if (chars.length == 1) {
			chars[0] ^= 0x77;
		}
		return chars;
    }

    private static String decode(char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int key;
			// The key for each character depends on index modulo 5, so indexes 0, 5 and 10 share
			// one key; the XORed characters become an interned String.
			switch (index % 5) {
				case 0:
					key = 89;
					break;
				case 1:
					key = 117;
					break;
				case 2:
					key = 112;
					break;
				case 3:
					key = 84;
					break;
				default:
					key = 119;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
    }
        
        
}
