/*
 * Writes a report document under a fixed file name in an output directory when the EventContext
 * calls handle. The constructor prepares the directory, indexes each MetricsExporter by its
 * metrics class and binds the instance to the context; destroy unbinds the same class and
 * instance. handle builds the document from the report name and each metrics entry's exporter
 * output, then reports on the event either the written file with the exporters' files or the
 * exception.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.MetricsExporter;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportWriter implements Destroyable, ReportEventHandler {
    
    private final EventContext eventContext;
    private final Logger logger;
    private final File outputDir;
    /**
     * The key is the exact metrics class; if two exporters report the same class, the later one in
     * the array replaces the earlier.
     */
    private final Map renderers;
    
    /**
     * Every handle call uses this one name, so FileWriter truncates and overwrites the previous
     * output in outputDir.
     */
    private static final String fileName = xorString(xorChars(""));
    private static final String[] strings = new String[] {
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
    };
    
    /**
     * Shared by all instances, filled on first use by either the constructor or destroy, and
     * reused afterwards.
     */
    static Class eventClass;
    
    public ReportWriter(EventContext eventContext, File outputDir, MetricsExporter[] renderers) {
        super();
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // Fails when the path exists as a plain file; a missing path is accepted and created
        // below, and the boolean result of mkdirs is not checked.
        Assert.isTrue(!outputDir.exists() || outputDir.isDirectory(), strings[18]);
        if(!outputDir.exists()) {
            outputDir.mkdirs();
        }
        this.outputDir = outputDir;
        this.renderers = new HashMap();
        for(int i = 0; i < renderers.length; i++) {
            this.renderers.put(renderers[i].getMetricsClass(), renderers[i]);
        }
        
        this.logger = Logger.getLogger(strings[19]);
        // Binding happens last, after every final field is set, so the context can only reach a
        // fully built instance.
        this.eventContext.bind(eventClass == null ? (eventClass = loadClass(strings[7])) : eventClass, this);
    }

    public void handle(ReportGenerationEvent event) {
        Report report = event.getReport();
        Writer writer = null;
        List fileList = new ArrayList();
        try { 
            File file = new File(this.outputDir, ReportWriter.fileName);
            writer = new FileWriter(file);
            writer.write(this.buildDocument(report, fileList));
            // setResult is reached only after the whole document was written; any Exception from
            // opening, building or writing goes to setException instead.
            File[] associatedFiles = (File[])fileList.toArray(new File[fileList.size()]);
            event.setResult(file, associatedFiles);
        } catch (Exception e) {
            event.setException(e);
        } finally {
            // Runs on success and on failure; writer is still null here if the FileWriter
            // constructor threw.
            IOTools.close(writer);
        }
    }

    public void destroy() {
        this.eventContext.unbind(eventClass == null ? (eventClass = loadClass(strings[7])) : eventClass, this);
    }

    /**
     * The report name is escaped at both places it is inserted, while metrics sections go in
     * exactly as the exporters wrote them.
     */
    private String buildDocument(Report report, List fileList) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[17]);
        buffer.append(strings[10]);
        buffer.append(strings[9]).append(escapeHtml(report.getName())).append(strings[16]);
        buffer.append(this.getStyleBlock());
        buffer.append(strings[8]);
        buffer.append(strings[11]);
        buffer.append(strings[12]).append(escapeHtml(report.getName())).append(strings[15]);
        buffer.append(this.renderAllMetrics(report.getMetricses(), fileList));
        buffer.append(strings[14]);
        buffer.append(strings[13]);
        return buffer.toString();
    }

    private String renderAllMetrics(Metrics[] metricses, List fileList) {
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < metricses.length; i++) {
            buffer.append(this.renderMetrics(metricses[i], fileList));
        }
        return buffer.toString();
    }

    /**
     * Metrics with no registered exporter contribute an empty string. An exporter that throws is
     * logged at WARNING, adds no file and also contributes nothing, so the remaining metrics still
     * render.
     */
    private String renderMetrics(Metrics metrics, List fileList) {
        String result = "";
        MetricsExporter renderer = this.findRenderer(metrics);
        if(renderer != null) {
            StringWriter writer = new StringWriter();
            try {
                File file = renderer.export(metrics, writer, this.outputDir);
                fileList.add(file);
                writer.write(strings[20]);
                result = writer.toString();
            } catch(Exception e) {
                logger.log(Level.WARNING, strings[21], e);
            }
        }
        return result;
    }

    private String getStyleBlock() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[4]);
        buffer.append(strings[6]);
        buffer.append(strings[2]);
        buffer.append(strings[1]);
        buffer.append(strings[0]);
        buffer.append(strings[5]);
        buffer.append(strings[3]);
        return buffer.toString();
    }
    
    private MetricsExporter findRenderer(Metrics metrics) {
        // The lookup uses metrics.getClass() exactly, so an instance of a subclass finds no
        // exporter unless that subclass itself was registered.
        return (MetricsExporter)this.renderers.get(metrics.getClass());
    }

    private static String escapeHtml(String text) {
        if(text == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer(text.length());
        for(int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch(c) {
            case '&': buffer.append("&amp;"); break;
            case '<': buffer.append("&lt;"); break;
            case '>': buffer.append("&gt;"); break;
            case '"': buffer.append("&quot;"); break;
            case '\'': buffer.append("&#39;"); break;
            default: buffer.append(c); break;
            }
        }
        return buffer.toString();
    }

    static Class loadClass(String className) {
        Class class_ = null;
        try {
            class_ = Class.forName(className);
        } catch(ClassNotFoundException e) {
            // Wraps the checked exception in an unchecked error that keeps it as the cause, so the
            // constructor and destroy declare no throws clause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
        return class_;
    }
    
    // Decodes an obfuscated string literal (first step).
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        // Only single-character input is XORed here with 112, and xorString then XORs that
        // character again with 5.
        if(chars.length == 1) {
            chars[0] ^= 112;
        }
        return chars;
    }
    
    // Decodes an obfuscated string literal (second step).
    private static String xorString(char[] chars) {
        // The key follows i % 5 through 5, 67, 105, 127 and 112, so index 6 gives 6 % 5 = 1 and
        // key 67.
        for(int i = 0; i < chars.length; i++) {
            switch(i % 5) {
            case 0:
                chars[i] ^= 5;
                break;
            case 1:
                chars[i] ^= 67;
                break;
            case 2:
                chars[i] ^= 105;
                break;
            case 3:
                chars[i] ^= 127;
                break;
            default:
                chars[i] ^= 112;
                break;
            }
        }
        return new String(chars).intern();
    }
}
