package com.elrorio;

/**
 * The thread group a synchronization task runs in: it lets the caller wait for the task and
 * hands on the error that ended it.
 */
public class TransferQueue extends ThreadGroup {

    private SyncTask worker;

    private Throwable error;

    public TransferQueue() {
        super("transfer");
    }

    public synchronized void setWorker(SyncTask worker) {
        this.worker = worker;
    }

    public void uncaughtException(Thread t, Throwable e) {
        synchronized (this) {
            error = e;
        }
    }

    /**
     * Waits until the task has ended.
     *
     * @throws CryptoException the error that ended the task, if any
     */
    public void waitForWorker() throws CryptoException {
        try {
            worker.join();
        } catch (InterruptedException e) {
            worker.interrupt();
            throw new CryptoException(e);
        }
        synchronized (this) {
            if (error instanceof CryptoException) {
                throw (CryptoException) error;
            }
            if (error != null) {
                throw new CryptoException(error);
            }
        }
    }
}
