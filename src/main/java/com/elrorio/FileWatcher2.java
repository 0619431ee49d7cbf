/*
 * Polls one file held by a FileWatcher on a background thread and prints a line whenever its
 * lastModified value changes. The loop stops when FileWatcher.isRunning turns false or when the
 * file no longer exists. The thread marks the watcher running at start and marks it not running on
 * each exit it takes itself, so the loop condition and those exits share one flag.
 */
package com.elrorio;

class FileWatcher2 extends Thread {

    private final FileWatcher watchedFile;

    /**
     * Status lines built at class load: index 2 is printed each pass, 1 on a change, and 0 when
     * the thread stops itself.
     */
    private static final String[] messages = new String[] {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare(""))
    };

    FileWatcher2(FileWatcher owner) {
        super();
        watchedFile = owner;
    }

    public void run() {
        boolean flag = FileManager.abortFlag;
        FileWatcher.setRunning(watchedFile, true);
        // The baseline time is read before the first check, so only later changes are reported.
        long lastModificationTime = FileWatcher.getFile(watchedFile).lastModified();
        while (FileWatcher.isRunning(watchedFile)) {
            System.out.println(messages[2]);
            try {
                if (FileWatcher.getFile(watchedFile).exists()) {
                    long currentModificationTime =
                        FileWatcher.getFile(watchedFile).lastModified();
                    if (currentModificationTime != lastModificationTime) {
                        lastModificationTime = currentModificationTime;
                        System.out.println(messages[1]);
                    }
                    // With abortFlag set, the thread performs one check, clears the running flag
                    // and stops.
                    if (flag)
                    {
                        System.out.println(messages[0]);
                        FileWatcher.setRunning(watchedFile, false);
                        return;
                    }
                    // Waits the watcher's interval in milliseconds; an interrupt only prints its
                    // trace, and the loop continues while the watcher is running.
                    sleep(FileWatcher.getInterval(watchedFile));
                } else {
                    System.out.println(messages[0]);
                    // the file has been removed!
                    FileWatcher.setRunning(watchedFile, false);
                    return;
                }
            }
            catch (InterruptedException exc) {
                exc.printStackTrace();
            }
        }
    }

    private static char[] prepare(String message) {
        char[] toEncode = message.toCharArray();
        if (toEncode.length == 1) {
            toEncode[0] ^= '(';
        }
        return toEncode;
    }

    /**
     * Uses the same position-modulo-5 XOR scheme as the other classes, with its own five keys, and
     * interns the result.
     */
    private static String decode(char[] encoded) {
        for (int i = 0; i < encoded.length; i++) {
            int xorValue;
            switch (i % 5) {
                case 0:
                    xorValue = '\001';
                    break;
                case 1:
                    xorValue = '0';
                    break;
                case 2:
                    xorValue = '3';
                    break;
                case 3:
                    xorValue = '\026';
                    break;
                default:
                    xorValue = '(';
                    break;
            }
            encoded[i] ^= xorValue;
        }
        return new String(encoded).intern();
    }
}
