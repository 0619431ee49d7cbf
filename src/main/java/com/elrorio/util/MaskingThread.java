package com.elrorio.util;

/**
 * Prints a prompt and then keeps erasing what the console echoes while a password is typed, until
 * <code>stopMasking</code> is called.
 */
public class MaskingThread implements Runnable {

    private volatile boolean masking;
    private final String prompt;

    public MaskingThread(String prompt) {
        // set before the thread starts so that an early stopMasking() is not overwritten
        this.masking = true;
        this.prompt = prompt;
    }

    public void stopMasking() {
        masking = false;
    }

    public void run() {
        System.out.print(prompt);
        int priority = Thread.currentThread().getPriority();
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        try {
            while (masking) {
                System.out.print("\010 ");
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        } finally {
            Thread.currentThread().setPriority(priority);
        }
    }
}
