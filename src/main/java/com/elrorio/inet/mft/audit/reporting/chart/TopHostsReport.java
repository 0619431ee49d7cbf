/*
 * Converts TopHosts metrics into a TableDataset of at most 50 host and session-count rows and a
 * ChartDataset of at most 5 entries, reading hosts in the order getHosts returns them. Both titles
 * come from indexedName with the number of rows used. getMetricsClass loads the metrics type by
 * name once and caches it in a static field.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopHosts;

public class TopHostsReport extends AbstractReportWriter {

    private static final String itemHeader = decode(unmask(""));
    private static final String countHeader = decode(unmask(""));
    /**
     * Tables stop at maxRows entries and charts at summaryRows; shorter lists are used in full.
     */
    private static final int maxRows = 50;
    private static final int summaryRows = 5;


    public TopHostsReport(HtmlTableRenderer renderer, ReportExporter reportExporter) {
		super(renderer, reportExporter);
	}

    public Class getMetricsClass() {
		// Only the first call triggers loadClass, because the ternary stores its result in
		// resultClass.
		return resultClass == null ? resultClass = loadClass(className) : resultClass;
    }
    
    protected ReportTableModel createTable(Metrics metrics) {
		checkMetrics(metrics);

		TopHosts result = (TopHosts)metrics;
		String[] hosts = result.getHosts();
		// Example: 200 hosts give 50 rows and 7 hosts give 7 rows, each pairing a host with its
		// session count as a Long.
		int rowCount = (hosts.length < maxRows) ? hosts.length : maxRows;
		Object[][] data = new Object[rowCount][];

		for (int count = 0; count < rowCount; count++) {
			String host = hosts[count];
			long sessions = result.getSessionCount(host);
			data[count] = new Object[] {host, new Long(sessions)};
            if(AbstractReportWriter.verbose)break;
		}
		
		String[] headings = new String[] {itemHeader, countHeader};
		String title = indexedName(metrics, rowCount);
		return new TableDataset(data, headings, title);
    }
    
    protected ReportChart createChartData(Metrics metrics) {
		checkMetrics(metrics);

		TopHosts result = (TopHosts)metrics;
    	String[] hosts = result.getHosts();
    	int rowCount = (hosts.length < summaryRows) ? hosts.length : summaryRows;
    	String title = indexedName(metrics, rowCount);
    	ReportChart chart = new ChartDataset(title, itemHeader, countHeader);

        for (int count = 0; count < rowCount; count++) {
			String host = hosts[count];
			long sessions = result.getSessionCount(host);
            chart.addValue(host, new Long(sessions));
            if(AbstractReportWriter.verbose)break;
		}
        
        return chart;
    }

    
    static Class resultClass;
    private static final String className = decode(unmask(""));

    /**
     * Rethrows ClassNotFoundException as an unchecked NoClassDefFoundError with the original as
     * its cause.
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
		// Only a one-character array has its character XORed; any other length is returned as it
		// is.
		if (chars.length == 1) {
			chars[0] ^= 0x2f;
		}
		return chars;
    }

    private static String decode(char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int key;
			// Each character is XORed with one of five keys picked by index modulo 5, so index 8
			// reuses the key of index 3; the result is interned.
			switch (index % 5) {
				case 0:
					key = 1;
					break;
				case 1:
					key = 76;
					break;
				case 2:
					key = 28;
					break;
				case 3:
					key = 82;
					break;
				default:
					key = 47;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
    }
        
        
}
