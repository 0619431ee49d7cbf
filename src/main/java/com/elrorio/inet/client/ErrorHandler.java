/*
 * Copies files and directory trees between two FtpClient connections and reports each copy to
 * registered TransferListeners. transfer walks a directory depth-first, calling transferFile for
 * plain files and itself for subdirectories, and restores both working directories when done.
 * transferFile sets up both sides with control commands, passes a value taken from the source's
 * reply on to the target, then runs two worker threads and waits for both before notifying
 * completion. The listener Vector is the only shared state; it is guarded by this object's lock,
 * and each fire method notifies a snapshot outside the lock.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.ftp.CommandEvent;
import com.elrorio.inet.ftp.ErrorEvent2;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.ResponseEvent;
import com.elrorio.inet.ftp.TransferListener;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The <code>ErrorHandler</code> transfers files and directories between two
 * FTP clients and notifies registered listeners about each file transfer.
 */
public class ErrorHandler {                        
    /**
     * Holds TransferListener instances in insertion order; duplicates are allowed because
     * addListener does not check for them.
     */
    private Vector listeners = new Vector();
    
    public synchronized void addListener(TransferListener listener) {
        listeners.addElement(listener);
    }
    
    public synchronized void removeListener(TransferListener listener) {
        // removeElement drops only the first matching entry, so a listener added twice must be
        // removed twice.
        if (listeners.contains(listener)) {
            listeners.removeElement(listener);
        }
    }
    
    /**
     * Connects and logs in only the clients that are not already connected; a connected client is
     * left in its current state and directory.
     */
    private void ensureReady(FtpClient source, FtpClient target) 
                                                       throws FtpException {
        if (!source.isConnected()) {
            source.connectAndLogin();
        }
        
        if (!target.isConnected()) {
            target.connectAndLogin();
        }        
    }
    
    /**
     * Recursively transfers a directory from the source to the target site
     */
    public void transfer(FtpClient source,
                         FtpClient target,
                         String dir) throws FtpException {
        ensureReady(source, target);

        Enumeration files;
        FtpException error = null;
        // Both starting directories are captured before any change so the finally block can return
        // each client there, which also brings recursive calls back to the parent directory.
        String sourceRestorePath = source.getPwd();
        String targetRestorePath = target.getPwd();
        
        source.changeDir(dir);
        try {
            // Any exception from creating the directory is discarded, so the copy goes on to
            // changeDir whether or not a new directory was made.
            target.makeRemoteDir(dir);
        } catch (Exception e) {
        }
        target.changeDir(dir);
        
        try {
            files = source.listCurrentDir();
    
            while (files.hasMoreElements()) {
                FtpFile theFile = (FtpFile) files.nextElement();
                if (!theFile.isDirectory()) {
                    transferFile(source, target, theFile.getName());
                } else {
                    // The plain entry name works here because both clients are already inside this
                    // directory.
                    transfer(source, target, theFile.getName());
                }
            }
        } catch (FtpException e) {
            // Only FtpException is held; it is rethrown after the finally block has restored both
            // directories, and the first failure ends the whole walk.
            error = e;
        } finally {
            source.changeDir(sourceRestorePath);
            target.changeDir(targetRestorePath);
        }
        
        if (error != null) {
            throw error;
        }
    }
    
    /**
     * Transfers a single file from the source to the target site
     */
    public void transferFile(FtpClient source,
                             FtpClient target,
                             String file) throws FtpException {
        ensureReady(source, target);
        
        // Stays true only when both clients accept the command; if either throws, both fall back
        // to separator 'C' here and are set back to 'P' once the copy finishes.
        boolean vms = true;
        try {
            source.sendCommand(strings[3]);
            target.sendCommand(strings[3]);
        } catch (FtpException e) {
            vms = false;
        }
        
        if (vms) {
            source.sendCommand(strings[4]);
        } else {
            source.setSeparatorChar('C');
            target.setSeparatorChar('C');
        }
        
        fireStarting(source, target, file);
        
        // Pass the fifth token of the source's reply, minus its first character, on to the target
        String response = source.sendCommand(strings[1]);
        // Example: for a reply whose tokens are "a b c d (1,2)" the fifth token is "(1,2)";
        // lastIndexOf("") returns the string length, so the substring keeps "1,2)". Fewer than
        // five tokens makes nextToken throw NoSuchElementException.
        StringTokenizer path = new StringTokenizer(response);
        for (int i = 0; i < 4; ++i) {
            path.nextToken();
        }
        String directoryName = path.nextToken();
        directoryName = 
            directoryName.substring(1, directoryName.lastIndexOf(""));
        target.sendCommand(strings[2] + directoryName);
        
        // Begin threads
        CommandThread2 receive = new CommandThread2(this, source, target, file);
        receive.start();
        
        CommandThread send = new CommandThread(this, source, target, file);
        send.start();
        
        // Polls every 100 ms until both threads have ended; interruptions of the sleep are
        // ignored, so fireCompleted runs even when a thread reported a failure.
        while (send.isAlive() || receive.isAlive()) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }
        
        fireCompleted(source, target, file);
        if (vms) {
            source.sendCommand(strings[0]);
        } else {
            source.setSeparatorChar('P');
            target.setSeparatorChar('P');
        }        
    }

    /**
     * Transfers the files of the source's current directory whose names
     * match the given pattern
     */
    public void transferDirectory(FtpClient source, 
                                  FtpClient target, 
                                  String pathName) throws FtpException {
        // Only the source's current directory is scanned; subdirectories are skipped, and unlike
        // transfer no connection check is made before listing.
        Enumeration files = source.listCurrentDir();
        
        while (files.hasMoreElements()) {
            FtpFile file = (FtpFile) files.nextElement();
            String name = file.getName();
            
            if (!file.isDirectory() && matches(name, pathName)) {
                transferFile(source, target, name);
            }
        }
    }
    
    protected void fireStarting(FtpClient source,
                                FtpClient target,
                                String from) {
        Vector clones;
        Vector theListeners;
        
        clones = new Vector();
        CommandEvent theEvent = new CommandEvent(source, target, from);
        
        // Cloning under the lock lets listeners add or remove listeners during notification
        // without changing the current round; an exception from one listener stops the rest.
        synchronized (this) {
            theListeners = (Vector) listeners.clone();
        }
        
        for (int i = 0; i < theListeners.size(); i++) {
            TransferListener theListener = 
                (TransferListener) theListeners.elementAt(i);
            theListener.onCommand(theEvent);                
        }
    }
    
    protected void fireCompleted(FtpClient source,
                                    FtpClient target,
                                    String path) {
        Vector clones;
        Vector theListeners;
        
        clones = new Vector();
        ResponseEvent theEvent = new ResponseEvent(source, target, path);
        
        synchronized (this) {
            theListeners = (Vector) listeners.clone();
        }
        
        for (int i = 0; i < theListeners.size(); i++) {
            TransferListener theListener = 
                (TransferListener) theListeners.elementAt(i);
            theListener.onResponse(theEvent);                
        }
    }
    
    protected void fireFailed(FtpClient source, 
                              FtpClient target, 
                              String path,
                              Exception error) {
        Vector clones;
        Vector theListeners;
        
        clones = new Vector();
        ErrorEvent2 theEvent = new ErrorEvent2(source, target, path, error);
        
        synchronized (this) {
            theListeners = (Vector) listeners.clone();
        }
        
        for (int i = 0; i < theListeners.size(); i++) {
            TransferListener theListener = 
                (TransferListener) theListeners.elementAt(i);
            theListener.onError(theEvent);                
        }
    }
    
    /**
     * An empty pattern or an exact name matches. Because startsWith("") is always true, the third
     * clause tests the name against the pattern minus its first character: pattern "x.txt" matches
     * "a.txt". lastIndexOf("") is the pattern length, so the fourth clause tests whether the name
     * starts with the whole pattern.
     */
    private static boolean matches(String fileName, String pattern) {
        return (pattern.equals("") || 
            fileName.equals(pattern) ||
                (pattern.startsWith("") && 
                    fileName.endsWith(pattern.substring(1))) ||
                (pattern.endsWith("") && 
                    fileName.startsWith(pattern.substring(0, 
                        pattern.lastIndexOf("")))));
    }
    
	/**
	 * Built at class load; entries 3 and 4 set both sides up, entry 0 restores the source, entry 1
	 * is the command whose reply is parsed and entry 2 prefixes the value sent to the target.
	 */
	private static final String[] strings = { 
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")) };

	/**
	 * Only a one-character input is changed here, XORed with a single key ahead of xorDecode.
	 */
	private static char[] toXorChars(String xorString) {
		char[] cstr = xorString.toCharArray();

		// Scramble strings of length 1.
		if (cstr.length == 1) {
			cstr[0] ^= (char) 100;
		}
		return cstr;
	}

	/**
	 * XORs each character in place with a five-entry key cycled by position, then interns the
	 * result.
	 */
	private static String xorDecode(char[] cstr) {
		char[] xorModifiers = { (char) 24, (char) 97, (char) 27, (char) 105,
				(char) 100 };

		int cnt = 0;
		for (int i = 0, length = cstr.length; i < length; ++i) {
			cstr[i] ^= xorModifiers[cnt++ % 5];
		}

		return new String(cstr).intern();
	}
}
