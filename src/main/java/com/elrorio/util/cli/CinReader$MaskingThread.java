/*
 * Background thread that keeps printing an echo character while a console read is in progress,
 * covering what the user types. The reading thread ends the loop by calling stopMasking.
 */
package com.elrorio.util.cli;

class CinReader$MaskingThread extends Thread {
    /**
     * This field is volatile so that a stop request made from the reading thread is seen by the
     * loop without locking.
     */
    private volatile boolean masking;
    private char echo;
    private final CinReader reader;

    CinReader$MaskingThread(CinReader reader, char echo) {
        // Set before the thread starts so that an early stopMasking() is not overwritten
        masking = true;
        this.reader = reader;
        this.echo = echo;
    }

    public void stopMasking() {
        masking = false;
    }

    /**
     * The thread runs at top priority (10) while masking and prints about once per millisecond.
     * The finally block restores the previous priority even when the thread is interrupted.
     */
    public void run() {
        int prevPriority = Thread.currentThread().getPriority();
        Thread.currentThread().setPriority(10);
        try {
            do {
                if (!masking) {
                    break;
                }
                System.out.print((new StringBuffer(String.valueOf(echo))).toString());
                try {
                    Thread.currentThread();
                    sleep(1L);
                }
                catch (InterruptedException iex) {
                    // The interrupt status is kept and the thread ends instead of masking further.
                    Thread.currentThread().interrupt();
                    return;
                }
            } while (true);
        }
        finally {
            Thread.currentThread().setPriority(prevPriority);
        }
    }
}
