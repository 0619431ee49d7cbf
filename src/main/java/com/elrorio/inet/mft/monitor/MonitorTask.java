/*
 * Timer task that polls one monitored directory. Each run first checks the monitor's quota, then
 * takes a new snapshot and fires added, deleted and changed events for the differences from the
 * previous snapshot. The snapshot taken at construction is the baseline, so files already present
 * then are not reported as added on the first run. The initialized flag keeps the quota-exceeded
 * event from firing again on every run while the quota stays exceeded.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.util.TimerTask;

public class MonitorTask extends TimerTask {
    private final DirectoryMonitor monitor;
    private final EventContext context;
    private DirectorySnapshot snapshot;
    /**
     * True while a quota-exceeded event may be fired; it is cleared after firing and set again
     * once a run finds the quota not exceeded.
     */
    private boolean initialized;

    public MonitorTask(DirectoryMonitor monitor, EventContext context) {
        Assert.notNull(monitor);
        this.monitor = monitor;
        Assert.notNull(context);
        this.context = context;
        this.snapshot = new DirectorySnapshot(new File(this.monitor.getPathname()), this.monitor.getMonitorRecursively());
        this.initialized = true;
    }

    public void run() {
        // An exceeded quota only fires an event; scan still runs afterwards.
        this.checkQuota();
        this.scan();
    }

    private void checkQuota() {
        DirectoryQuota quota = this.monitor.getQuota();
        if (quota != null) {
            // Refreshes the quota's state before isExceeded is read.
            quota.syncState();
            if (quota.isExceeded()) {
                // The exceeded state was already reported, so the method returns without firing
                // again and leaves the flag cleared.
                if (!this.initialized) {
                    return;
                }

                (new DirectoryMonitorQuotaExceededEvent(this.context, this.monitor)).fire();
                this.initialized = false;
                if (!AbstractDirectoryMonitorEvent.loopBreakEnabled) {
                    return;
                }
            }

            this.initialized = true;
        }
    }

    private void scan() {
        // The copy constructor rescans the same directory with the same recursion setting, giving
        // the current state of the disk.
        DirectorySnapshot current = new DirectorySnapshot(this.snapshot);
        this.reportAdded(current);
        this.reportDeleted(current);
        this.reportChanged(current);
        // Replaced only after all three reports, so they compare the same pair of snapshots; if a
        // fire call throws, this assignment is skipped and the next run diffs against the older
        // snapshot again.
        this.snapshot = current;
    }

    private void reportAdded(DirectorySnapshot current) {
        boolean breakLoop = AbstractDirectoryMonitorEvent.loopBreakEnabled;
        // Skips the diff entirely when the monitor does not watch additions.
        if (!this.monitor.getMonitorAdding()) {
            return;
        }

        // The stored snapshot is the receiver and current is the argument, so the diff runs from
        // the previous state to the present one.
        String[] names = this.snapshot.findAdded(current);
        int i = 0;

        while(true) {
            if (i < names.length) {
                (new DirectoryMonitorFileAddedEvent(this.context, this.monitor, names[i])).fire();
                ++i;
                if (!breakLoop) {
                    continue;
                }
            }

            return;
        }
    }

    private void reportDeleted(DirectorySnapshot current) {
        boolean breakLoop = AbstractDirectoryMonitorEvent.loopBreakEnabled;
        // Skips the diff entirely when the monitor does not watch deletions.
        if (!this.monitor.getMonitorDeleting()) {
            return;
        }

        String[] names = this.snapshot.findDeleted(current);
        int i = 0;

        while(true) {
            if (i < names.length) {
                (new DirectoryMonitorFileDeletedEvent(this.context, this.monitor, names[i])).fire();
                ++i;
                if (!breakLoop) {
                    continue;
                }
            }

            return;
        }
    }

    private void reportChanged(DirectorySnapshot current) {
        boolean breakLoop = AbstractDirectoryMonitorEvent.loopBreakEnabled;
        // Skips the diff entirely when the monitor does not watch changes.
        if (!this.monitor.getMonitorChanging()) {
            return;
        }

        String[] names = this.snapshot.findChanged(current);
        int i = 0;

        while(true) {
            if (i < names.length) {
                (new DirectoryMonitorFileChangedEvent(this.context, this.monitor, names[i])).fire();
                ++i;
                if (!breakLoop) {
                    continue;
                }
            }

            return;
        }
    }
}
