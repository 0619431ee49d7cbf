/*
 * Polls each folder from FileWorker.getFiles(owner) on a background thread and prints a line when
 * a plain file appears, disappears or shows a different lastModified value. Three arrays of maps
 * are indexed by folder position: one holds the current listing by name, one the previous listing,
 * and one the previous times. The constructor only sizes these arrays, and run allocates the maps
 * before its first scan. Each pass rebuilds the current map, compares it with the previous maps,
 * copies it into them, and then sleeps for FileWorker.getCount(owner) milliseconds.
 */
package com.elrorio;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class DirectoryWatcher extends Thread {

    /**
     * Per-folder map from file name to File for the latest listing; entry i belongs to
     * getFiles(owner)[i], so that array is expected to keep the length it had when the constructor
     * ran.
     */
    private Map[] currentFiles;
    private Map[] previousFiles;
    /**
     * Per-folder map from file name to a Long lastModified value, recorded at the end of the
     * previous pass.
     */
    private Map[] previousTimes;
    private final FileWorker owner;
    /**
     * Log lines built once at class load through prepare then decode: index 3 is printed at the
     * start of each pass, 2 for a new file, 1 for a removed file and 0 for a changed time.
     */
    private static final String[] messages = new String[] {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare(""))
    };

    DirectoryWatcher(FileWorker owner) {
        super();
        this.owner = owner;
        // allocate one file map and one time map per watched folder
        currentFiles =
            new HashMap[FileWorker.getFiles(this.owner).length];
        previousFiles =
            new HashMap[FileWorker.getFiles(this.owner).length];
        previousTimes =
            new HashMap[FileWorker.getFiles(this.owner).length];
    }

    public void run() {
        // abortFlag is read once; when it is true, every loop below stops after its first
        // iteration, so a pass handles only the first folder and one name per step.
        boolean flag = FileManager.abortFlag;
        FileWorker.setRunning(owner, true);
        // create the data structures
        for (int i = 0; i < FileWorker.getFiles(this.owner).length; i++) {
            currentFiles[i] = new HashMap();
            previousFiles[i] = new HashMap();
            previousTimes[i] = new HashMap();
            if (flag) break;
        }

        while (true) {
            System.out.println(messages[3]);
            // check the folders
            for (int scan = 0; scan < FileWorker.getFiles(this.owner).length; scan++) {
                File[] filesToWatch = FileWorker.getFiles(this.owner)[scan].listFiles();
                // The listing is rebuilt from scratch each pass; listFiles returns null when the
                // path is not a readable directory, which leaves the map empty, so every file seen
                // last pass counts as removed.
                currentFiles[scan].clear();
                if (filesToWatch != null) {
                    for (int i = 0; i < filesToWatch.length; i++) {
                        // Directories are skipped, so only plain files are tracked by name.
                        if (filesToWatch[i].isFile()) {
                            currentFiles[scan].put(filesToWatch[i].getName(), filesToWatch[i]);
                        }
                        if (flag) break;
                    }
                }

                // A name found now but not in the previous listing is a new file.
                for (Iterator fileIterator = currentFiles[scan].keySet().iterator();
                     fileIterator.hasNext(); ) {
                    String fileName = ((String) fileIterator.next());
                    if (!previousFiles[scan].containsKey(fileName)) {
                        System.out.println(messages[2]);
                    }
                    if (flag) break;
                }
                // A name from the previous listing that is now absent counts as removed; a name
                // still present has its stored time compared with the file's current lastModified.
                for (Iterator fileIterator = previousFiles[scan].keySet().iterator(); fileIterator.hasNext(); ) {
                    String fileName = ((String) fileIterator.next());
                    boolean present = currentFiles[scan].containsKey(fileName);
                    if (!present) {
                        System.out.println(messages[1]);
                    }
                    if (present || flag) {
                        File candidate = (File) currentFiles[scan].get(fileName);
                        // The stored time comes from previousTimes, which the end of the previous
                        // pass filled from the same current map that became previousFiles.
                        long previousModificationTime = ((Long) previousTimes[scan].get(fileName)).longValue();
                        if (previousModificationTime !=
                            candidate.lastModified()) {
                            System.out.println(messages[0]);
                        }
                    }
                    if (flag) break;
                }
                // The current listing and times replace the snapshot, so the next pass compares
                // against this one.
                previousFiles[scan].clear();
                previousFiles[scan].putAll(currentFiles[scan]);
                previousTimes[scan].clear();
                for (Iterator iterator = currentFiles[scan].keySet().iterator(); iterator.hasNext(); ) {
                    String fileName = (String) iterator.next();
                    File f = (File) currentFiles[scan].get(fileName);
                    previousTimes[scan].put(fileName,
                        new Long(f.lastModified()));
                    if (flag) break;
                }
                if (flag) break;
            }
            // An interrupt only prints its stack trace, and the loop goes on to the next pass.
            try {
                sleep(FileWorker.getCount(this.owner));
            }
            catch (InterruptedException exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * XORs the only character of a one-character message with a constant; empty or longer messages
     * pass through unchanged.
     */
    private static char[] prepare(String message) {
        char[] toEncode = message.toCharArray();
        if (toEncode.length == 1) {
            toEncode[0] ^= '4';
        }
        return toEncode;
    }

    /**
     * XORs each character in place with one of five keys chosen by position modulo 5, so positions
     * 0, 5 and 10 share a key and position 7 uses the case-2 key; the resulting string is
     * interned.
     */
    private static String decode(char[] encoded) {
        for (int i = 0; i < encoded.length; i++) {
            int xorValue;
            switch (i % 5) {
                case 0:
                    xorValue = '<';
                    break;
                case 1:
                    xorValue = 'V';
                    break;
                case 2:
                    xorValue = '\f';
                    break;
                case 3:
                    xorValue = 'I';
                    break;
                default:
                    xorValue = '4';
                    break;
            }
            encoded[i] ^= xorValue;
        }
        return new String(encoded).intern();
    }
}
