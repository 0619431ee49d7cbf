/*
 * Holds an array of files and a count, and start hands this worker to a DirectoryWatcher thread.
 * The static accessors let code holding the worker, such as that thread, read both fields and set
 * the running flag.
 */
package com.elrorio;

import java.io.File;

public class FileWorker {

    private File[] files;
    private boolean running = false;
    private DirectoryWatcher thread;
    private int count;

    public FileWorker(File[] files, int count) {
        this.files = files;
        this.count = count;
    }


    public void start() {
        synchronized (this) {
            // A thread is started only while running is false; stop merely clears the flag.
            if (!running) {
                thread = new DirectoryWatcher(this);
                thread.start();
            }
        }
    }

    public void stop() {
        this.running = false;
    }

    static File[] getFiles(FileWorker worker) {
        return worker.files;
    }

    static boolean setRunning(FileWorker worker, boolean running) {
        worker.running = running;
        return running;
    }

    static int getCount(FileWorker worker) {
        return worker.count;
    }
}
