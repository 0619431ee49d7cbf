/*
 * Holds a file and a polling interval and starts a FileWatcher2 thread, handing it this watcher.
 * The static accessors take the watcher as an argument, so code holding one, such as that thread,
 * can read the file and interval and set the running flag.
 */
package com.elrorio;

import java.io.File;
import java.util.Vector;

public class FileWatcher {

    private int interval;
    private File file;
    private boolean running = false;
    private FileWatcher2 thread;
    private Vector listeners = new Vector();

    public FileWatcher(File file, int interval) {
        this.file = file;
        this.interval = interval;
    }

    public void start() {
        synchronized (this) {
            // A new thread is created only while running is false; running becomes true only
            // through setRunning, and stop just clears it.
            if (!running) {
                this.thread = new FileWatcher2(this);
                this.thread.start();
            }
        }
    }

    public void stop() {
        this.running = false;
    }

    static boolean setRunning(FileWatcher watcher, boolean running) {
        watcher.running = running;
        return running;
    }

    static File getFile(FileWatcher watcher) {
        return watcher.file;
    }

    static boolean isRunning(FileWatcher watcher) {
        return watcher.running;
    }

    static int getInterval(FileWatcher watcher) {
        return watcher.interval;
    }
}
