package com.elrorio;

/**
 * A generic interruptible thread. </p> The thread can be interrupted using the
 * public interrupt() method and the check can be made for this interruption
 * using the protected checkInterrupted() method.
 */
public class InterruptibleThread extends Thread {

    protected boolean interrupted = false;
    public static int pollInterval = 100;
    public static boolean bypassChecks = false;

    private final static String message;

    static {
        message = decode(prepare(""));
    }

    public InterruptibleThread(ThreadGroup tg, String t) {
        super(tg, t);
    }


    /**
     * Tells the thread to break execution at the earliest convenience.
     */
    public void interrupt() {
        interrupted = true;
        super.interrupt();
    }

    protected void checkInterrupted() throws CryptoException {
        if (interrupted) {
            throw new CryptoException(message);
        }
    }

    private static char[] prepare(String m) {
        char a[] = m.toCharArray();
        if (a.length == 1)
            a[0] = (char) (a[0] ^ 15);
        return a;
    }

    // Restores an obfuscated string constant
    private static String decode(char a[]) {
        for (int i = 0, j = a.length; i < j; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 15;
                    break;
            }
            a[i] = (char) (a[i] ^ key);
        }
        return (new String(a)).intern();
    }

}
