/*
 * Counters for a server run, most of them guarded by the instance lock: start and stop dates,
 * total and current sessions, upload and download file and byte totals, deleted files, and the
 * names of logged-in users. Event methods such as sessionStarted and fileUploaded update related
 * counters together under that lock. The copy constructor takes its snapshot while holding the
 * source's lock. The six quota and current-transfer fields are nullable Long values, and their
 * accessors are not synchronized.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class Statistics {
    /**
     * The start date is set at construction, and the stop date stays null until stop or
     * setStopDate; isRunning tests both.
     */
    private Date startDate;
    private Date stopDate;
    private int totalSessions;
    private int currentSessions;
    private long filesUploaded;
    private long filesDownloaded;
    private long filesDeleted;
    private long bytesUploaded;
    private long bytesDownloaded;
    /**
     * Logged-in user names in login order; a user logged in twice appears twice until two logouts.
     */
    private final List users;
    /**
     * A null value means not set; this class never reads these fields itself.
     */
    private Long uploadsQuota;
    private Long currentUploads;
    private Long downloadsQuota;
    private Long currentDownloads;
    private Long transfersQuota;
    private Long currentTransfers;

    public Statistics() {
        setStartDate(new Date());
        users = new ArrayList();
    }

    /**
     * Copies under the source's lock, so all fields come from one moment. users gets its own list,
     * so later logins on either object do not affect the other. The Date objects are shared, so
     * changing one with setTime shows in both objects.
     */
    public Statistics(Statistics statistics) {
        int flag = AbstractDomainEvent.branchFlag;
        synchronized(statistics) {
            startDate = statistics.startDate;
            stopDate = statistics.stopDate;
            totalSessions = statistics.totalSessions;
            currentSessions = statistics.currentSessions;
            filesUploaded = statistics.filesUploaded;
            filesDownloaded = statistics.filesDownloaded;
            filesDeleted = statistics.filesDeleted;
            bytesUploaded = statistics.bytesUploaded;
            bytesDownloaded = statistics.bytesDownloaded;
            users = new ArrayList(statistics.users);
            uploadsQuota = statistics.uploadsQuota;
            currentUploads = statistics.currentUploads;
            downloadsQuota = statistics.downloadsQuota;
            currentDownloads = statistics.currentDownloads;
            transfersQuota = statistics.transfersQuota;
            currentTransfers = statistics.currentTransfers;
        }
        // When the shared branch flag is set, the shared event counter is bumped
        if (flag != 0) {
            int counter = Event.branchCounter;
            counter++;
            Event.branchCounter = counter;
        }
    }

    public synchronized Date getStartDate() {
        return startDate;
    }

    public synchronized void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public synchronized Date getStopDate() {
        return stopDate;
    }

    public synchronized void setStopDate(Date stopDate) {
        this.stopDate = stopDate;
    }

    /**
     * Records the current time as the stop time and keeps the start date, so isRunning turns
     * false; calling stop again moves the stop time forward.
     */
    public synchronized void stop() {
        stopDate = new Date();
    }

    /**
     * True only with a start date and no stop date, so setStopDate(null) makes the run count as
     * running again.
     */
    public synchronized boolean isRunning() {
        return startDate != null && stopDate == null;
    }

    public synchronized int getTotalSessions() {
        return totalSessions;
    }

    public synchronized void setTotalSessions(int totalSessions) {
        this.totalSessions = totalSessions;
    }

    /**
     * Bumps both counters together, so each session counts once in the total; pair each call with
     * sessionClosed.
     */
    public synchronized void sessionStarted() {
        ++totalSessions;
        ++currentSessions;
    }

    /**
     * No lower bound: one start followed by two closes leaves currentSessions at -1.
     */
    public synchronized void sessionClosed() {
        --currentSessions;
    }

    public synchronized int getCurrentSessions() {
        return currentSessions;
    }

    public synchronized void setCurrentSessions(int currentSessions) {
        this.currentSessions = currentSessions;
    }

    public synchronized long getFilesUploaded() {
        return filesUploaded;
    }

    public synchronized void setFilesUploaded(long filesUploaded) {
        this.filesUploaded = filesUploaded;
    }

    /**
     * Counts one file and adds its size: uploads of 100 and 250 bytes give filesUploaded 2 and
     * bytesUploaded 350. The size is not checked, so a negative size lowers the byte total.
     */
    public synchronized void fileUploaded(long size) {
        ++filesUploaded;
        bytesUploaded += size;
    }

    public synchronized long getFilesDownloaded() {
        return filesDownloaded;
    }

    public synchronized void setFilesDownloaded(long filesDownloaded) {
        this.filesDownloaded = filesDownloaded;
    }

    /**
     * Same bookkeeping as fileUploaded, for downloads: one file counted and the size added to
     * bytesDownloaded.
     */
    public synchronized void fileDownloaded(long size) {
        ++filesDownloaded;
        bytesDownloaded += size;
    }

    public synchronized long getFilesDeleted() {
        return filesDeleted;
    }

    public synchronized void setFilesDeleted(long filesDeleted) {
        this.filesDeleted = filesDeleted;
    }

    public synchronized void fileDeleted() {
        ++filesDeleted;
    }

    public synchronized long getBytesUploaded() {
        return bytesUploaded;
    }

    public synchronized void setBytesUploaded(long bytesUploaded) {
        this.bytesUploaded = bytesUploaded;
    }

    public synchronized long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public synchronized void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    /**
     * Returns a new array, so callers can change it without touching the list.
     */
    public synchronized String[] getUsers() {
        return (String[])((String[])((String[])users.toArray(new String[users.size()])));
    }

    /**
     * The list is cleared before the copy, so a null array throws NullPointerException from
     * Arrays.asList after the old names are already gone.
     */
    public synchronized void setUsers(String[] users) {
        this.users.clear();
        this.users.addAll(Arrays.asList(users));
    }

    public synchronized void userLogin(String login) {
        users.add(login);
    }

    /**
     * Removes only the first equal entry, so one logout undoes one login of that name; a name that
     * is not in the list is ignored.
     */
    public synchronized void userLogout(String login) {
        users.remove(login);
    }

    public Long getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(Long uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public Long getCurrentUploads() {
        return currentUploads;
    }

    public void setCurrentUploads(Long currentUploads) {
        this.currentUploads = currentUploads;
    }

    public Long getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(Long downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public Long getCurrentDownloads() {
        return currentDownloads;
    }

    public void setCurrentDownloads(Long currentDownloads) {
        this.currentDownloads = currentDownloads;
    }

    public Long getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(Long transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    public Long getCurrentTransfers() {
        return currentTransfers;
    }

    public void setCurrentTransfers(Long currentTransfers) {
        this.currentTransfers = currentTransfers;
    }
}
