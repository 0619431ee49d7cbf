/*
 * Bundles fourteen separate component metrics behind one Metrics object: session, IP, upload and
 * download counts and byte totals, plus attachment and external-transfer counts and bytes. update,
 * reset and clone each go to all fourteen, so one record reaches every component. The getters and
 * setters read and write each component's value directly. No value is kept in this class itself;
 * each lives in its component.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.event.Event;

import java.util.Set;

public class GeneralStatistics implements Metrics {

    /**
     * Plain transfer components; each getter and setter pair below reaches its value through
     * getValue and setValue on one of these.
     */
    private TotalSessions totalSessions;
    private TotalUniqueIps totalUniqueIps;
    private TotalUploads totalUploads;
    private TotalDownloads totalDownloads;
    private TotalBytesUploaded totalBytesUploaded;
    private TotalBytesDownloaded totalBytesDownloaded;

    /**
     * Attachment components: counts and byte totals for each direction.
     */
    private TotalFileAttachmentsReceived totalAttachmentsReceived;
    private TotalFileAttachmentsSent totalAttachmentsSent;
    private TotalFileAttachmentBytesReceived totalBytesAttachmentReceived;
    private TotalFileAttachmentBytesSent totalBytesAttachmentSent;

    /**
     * External-transfer components, again counts and byte totals for each direction.
     */
    private TotalExternalUploads totalExternalUploads;
    private TotalExternalDownloads totalExternalDownloads;
    private TotalExternalBytesUploads totalExternalBytesUploaded;
    private TotalExternalBytesDownloaded totalExternalBytesDownloaded;

    /**
     * Creates every component fresh, so a new instance starts at whatever each component's
     * constructor sets; clone relies on this and then replaces each one.
     */
    public GeneralStatistics() {
        totalSessions = new TotalSessions();
        totalUploads = new TotalUploads();
        totalUniqueIps = new TotalUniqueIps();
        totalDownloads = new TotalDownloads();
        totalBytesUploaded = new TotalBytesUploaded();
        totalBytesDownloaded = new TotalBytesDownloaded();
        totalAttachmentsReceived = new TotalFileAttachmentsReceived();
        totalAttachmentsSent = new TotalFileAttachmentsSent();
        totalBytesAttachmentReceived = new TotalFileAttachmentBytesReceived();
        totalBytesAttachmentSent = new TotalFileAttachmentBytesSent();
        totalExternalBytesDownloaded = new TotalExternalBytesDownloaded();
        totalExternalBytesUploaded = new TotalExternalBytesUploads();
        totalExternalDownloads = new TotalExternalDownloads();
        totalExternalUploads = new TotalExternalUploads();
    }

    /**
     * The same shared constant is also returned by toString.
     */
    public String getName() {
        return NAME;
    }

    /**
     * Each getter reads the component's current value at call time; nothing is cached here.
     */
    public long getTotalSessions() {
        return totalSessions.getValue();
    }

    /**
     * Setters change the value inside the existing component instead of replacing the object.
     */
    public void setTotalSessions(long totalSessions) {
        this.totalSessions.setValue(totalSessions);
    }

    /**
     * The count comes from the same component that holds the IP set; there is no setter for the
     * count, only setUniqueIps.
     */
    public long getTotalUniqueIps() {
        return totalUniqueIps.getValue();
    }

    /**
     * Hands back whatever set the component returns; no copy is made here.
     */
    public Set getUniqueIps() {
        return totalUniqueIps.getUniqueIps();
    }

    /**
     * Replaces the set inside the existing component; the count read by getTotalUniqueIps then
     * depends on how that component derives it.
     */
    public void setUniqueIps(Set uniqueIps) {
        this.totalUniqueIps.setUniqueIps(uniqueIps);
    }

    public long getTotalUploads() {
        return totalUploads.getValue();
    }

    public void setTotalUploads(long totalUploads) {
        this.totalUploads.setValue(totalUploads);
    }

    public long getTotalDownloads() {
        return totalDownloads.getValue();
    }

    public void setTotalDownloads(long totalDownloads) {
        this.totalDownloads.setValue(totalDownloads);
    }

    public long getTotalBytesUploaded() {
        return totalBytesUploaded.getValue();
    }

    public void setTotalBytesUploaded(long totalBytesUploaded) {
        this.totalBytesUploaded.setValue(totalBytesUploaded);
    }

    public long getTotalBytesDownloaded() {
        return totalBytesDownloaded.getValue();
    }

    public void setTotalBytesDownloaded(long totalBytesDownloaded) {
        this.totalBytesDownloaded.setValue(totalBytesDownloaded);
    }

    /**
     * External accessors follow the same delegation; each setter touches only one component, so
     * setting a byte total leaves the matching count unchanged.
     */
    public long getTotalExternalUploads() {
        return totalExternalUploads.getValue();
    }

    public void setTotalExternalUploads(long totalExternalUploads) {
        this.totalExternalUploads.setValue(totalExternalUploads);
    }

    public long getTotalExternalDownloads() {
        return totalExternalDownloads.getValue();
    }

    public void setTotalExternalDownloads(long totalExternalDownloads) {
        this.totalExternalDownloads.setValue(totalExternalDownloads);
    }

    public long getTotalExternalBytesUploaded() {
        return totalExternalBytesUploaded.getValue();
    }

    public void setTotalExternalBytesUploaded(long totalExternalBytesUploaded) {
        this.totalExternalBytesUploaded.setValue(totalExternalBytesUploaded);
    }

    public long getTotalExternalBytesDownloaded() {
        return totalExternalBytesDownloaded.getValue();
    }

    public void setTotalExternalBytesDownloaded(long totalExternalBytesDownloaded) {
        this.totalExternalBytesDownloaded.setValue(totalExternalBytesDownloaded);
    }

    /**
     * Sent and received attachments are separate components, so each accessor pair touches only
     * its own.
     */
    public long getTotalAttachmentsSent() {
        return totalAttachmentsSent.getValue();
    }

    public void setTotalAttachmentsSent(long totalAttachmentsSent) {
        this.totalAttachmentsSent.setValue(totalAttachmentsSent);    
    }

    public long getTotalAttachmentsReceived() {
        return totalAttachmentsReceived.getValue();
    }

    public void setTotalAttachmentsReceived(long totalAttachmentsReceived) {
        this.totalAttachmentsReceived.setValue(totalAttachmentsReceived);
    }

    public long getTotalBytesAttachmentSent() {
        return totalBytesAttachmentSent.getValue();
    }

    public void setTotalBytesAttachmentSent(long totalBytesAttachmentSent) {
        this.totalBytesAttachmentSent.setValue(totalBytesAttachmentSent);
    }

    public long getTotalBytesAttachmentReceived() {
        return totalBytesAttachmentReceived.getValue();
    }

    public void setTotalBytesAttachmentReceived(long totalBytesAttachmentReceived) {
        this.totalBytesAttachmentReceived.setValue(totalBytesAttachmentReceived);
    }

    /**
     * Passes the same report and record to all fourteen components in turn; if one throws, the
     * components after it in this sequence never see the record, and the totals fall out of step.
     */
    public void update(Report report, TransferRecord record) {
        int flag = AbstractMetrics.loopFlag;
        totalSessions.update(report, record);
        totalUploads.update(report, record);
        totalUniqueIps.update(report, record);
        totalDownloads.update(report, record);
        totalBytesUploaded.update(report, record);
        totalBytesDownloaded.update(report, record);
        totalAttachmentsReceived.update(report, record);
        totalAttachmentsSent.update(report, record);
        totalBytesAttachmentReceived.update(report, record);
        totalBytesAttachmentSent.update(report, record);
        totalExternalBytesDownloaded.update(report, record);
        totalExternalBytesUploaded.update(report, record);
        totalExternalDownloads.update(report, record);
        totalExternalUploads.update(report, record);
        if (Event.loopFlag != 0) {
            flag++;
            AbstractMetrics.loopFlag = flag;
        }
    }

    /**
     * Resets all fourteen components in place without replacing the objects.
     */
    public void reset() {
        totalSessions.reset();
        totalUploads.reset();
        totalUniqueIps.reset();
        totalDownloads.reset();
        totalBytesUploaded.reset();
        totalBytesDownloaded.reset();
        totalAttachmentsReceived.reset();
        totalAttachmentsSent.reset();
        totalBytesAttachmentReceived.reset();
        totalBytesAttachmentSent.reset();
        totalExternalBytesDownloaded.reset();
        totalExternalBytesUploaded.reset();
        totalExternalDownloads.reset();
        totalExternalUploads.reset();
    }

    /**
     * The copy is built through the constructor, and then each of its fourteen fields is
     * overwritten with the matching component's clone() result. The copy and the original
     * therefore hold separate components only as far as each component's clone returns a new
     * object.
     */
    public Object clone() {
        int flag = AbstractMetrics.loopFlag;
        GeneralStatistics generalStatistics = new GeneralStatistics();
        // Each cast assumes the component's clone() returns its own type; any other type throws
        // ClassCastException here.
        generalStatistics.totalSessions = (TotalSessions) totalSessions.clone();
        generalStatistics.totalUploads = (TotalUploads) totalUploads.clone();
        generalStatistics.totalUniqueIps = (TotalUniqueIps) totalUniqueIps.clone();
        generalStatistics.totalDownloads = (TotalDownloads) totalDownloads.clone();
        generalStatistics.totalBytesUploaded = (TotalBytesUploaded) totalBytesUploaded.clone();
        generalStatistics.totalBytesDownloaded = (TotalBytesDownloaded) totalBytesDownloaded.clone();
        generalStatistics.totalAttachmentsReceived = (TotalFileAttachmentsReceived) totalAttachmentsReceived.clone();
        generalStatistics.totalAttachmentsSent = (TotalFileAttachmentsSent) totalAttachmentsSent.clone();
        generalStatistics.totalBytesAttachmentReceived = (TotalFileAttachmentBytesReceived) totalBytesAttachmentReceived.clone();
        generalStatistics.totalBytesAttachmentSent = (TotalFileAttachmentBytesSent) totalBytesAttachmentSent.clone();
        generalStatistics.totalExternalBytesDownloaded = (TotalExternalBytesDownloaded) totalExternalBytesDownloaded.clone();
        generalStatistics.totalExternalBytesUploaded = (TotalExternalBytesUploads) totalExternalBytesUploaded.clone();
        generalStatistics.totalExternalDownloads = (TotalExternalDownloads) totalExternalDownloads.clone();
        generalStatistics.totalExternalUploads = (TotalExternalUploads) totalExternalUploads.clone();
        if (flag != 0) {
            int eventFlag = Event.loopFlag;
            eventFlag++;
            Event.loopFlag = eventFlag;
        }
        return generalStatistics;
    }

    public String toString() {
        return getName();
    }

    private static final String NAME = xorDecrypt(toXoredChars("")); 
	private static char []toXoredChars(String src){
	    char []chars=src.toCharArray();
	    if (chars.length==1) chars[0]^=10;
	    return chars;
	}
	private static String xorDecrypt(char []chars){
	    final char []preparedChars={71,122,55,5,10,};
	    for (int i=0,size=chars.length;size>i;i++){
	        chars[i]^=preparedChars[i%5];
	    }
	    return new String(chars).intern();
	}
}
