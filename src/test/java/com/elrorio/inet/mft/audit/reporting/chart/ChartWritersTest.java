package com.elrorio.inet.mft.audit.reporting.chart;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The charts and tables that a report's pages are made of. */
public class ChartWritersTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void headless() {
        System.setProperty("java.awt.headless", "true");
    }

    private static byte[] head(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertTrue(bytes.length > 100);
        return new byte[] {bytes[0], bytes[1], bytes[2], bytes[3]};
    }

    @Test
    public void barChartIsSavedAsPng() throws Exception {
        ChartDataset chart = new ChartDataset("Top users", "user", "sessions");
        chart.addValue("alice", 2);
        chart.addValue("bob", 1);
        File image = new File(tmp.getRoot(), "users");
        new BarChartReportWriter(0).export(chart, image);

        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head(image));
    }

    @Test
    public void seriesOfSeveralValuesAreSavedAsJpeg() throws Exception {
        ChartDataset chart = new ChartDataset("Hourly", "hour", "bytes", new String[] {"up", "down"});
        chart.addValues("10", new Number[] {100, 50});
        chart.addValues("11", new Number[] {20, 70});
        File image = new File(tmp.getRoot(), "hourly");
        new BarChartReportWriter(1).export(chart, image);

        byte[] head = head(image);
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}, new byte[] {head[0], head[1], head[2]});
    }

    @Test
    public void uploadsAndDownloadsShareTheUnitOfTheLargestValue() {
        double[] uploads = {2 * 1024 * 1024, 0};
        double[] downloads = {512 * 1024};
        assertEquals(1024 * 1024, MeasurementEqualizer.equalize(uploads, downloads).factor, 0);
        assertArrayEquals(new double[] {2, 0}, uploads, 0);
        assertArrayEquals(new double[] {0.5}, downloads, 0);
    }

    @Test
    public void tableCellsAreEscapedAndShortRowsPadded() {
        TableDataset table = new TableDataset(new Object[][] {{"<b>&", 3L}, {"x"}}, new String[] {"file", "count"}, "Top");
        String html = new HtmlTableRenderer().toHtml(table);

        assertTrue(html.contains("&lt;b&gt;&amp;"));
        assertTrue(html.contains("3"));
        assertFalse(html.contains("<b>"));
        assertEquals("", table.getCellValue(1, 1));
    }

    @Test
    public void tableOfFixedSizeRowsIsPadded() {
        TableDataset table = new TableDataset(Arrays.asList(Arrays.asList("a", 1L), Arrays.asList("b")),
                new String[] {"file", "count"}, "Top");

        assertEquals("1", table.getCellValue(0, 1));
        assertEquals("", table.getCellValue(1, 1));
    }
}
