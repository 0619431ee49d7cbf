/*
 * Copies files and directory trees between two command channels and reports each transfer to
 * registered TransferListener objects. copyDirectory walks the source listing recursively and
 * copyMatchingFiles filters it with a regex. Both hand each file to syncDirectory, which sends a
 * source reply as a command to the target and then runs two command threads. The listener Vector
 * is shared state that is replaced whole, never edited in place.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class FtpTransferManager {
    /**
     * Copy-on-write: the clone is edited outside the lock and only the reference swap is
     * synchronized; adding the same listener twice makes it receive each event twice.
     */
    public void addListener(TransferListener transferListener) {
        Vector v = (Vector)listeners.clone();
        v.addElement(transferListener);
        synchronized(this) {
            listeners = v;
        }
    }

    public void removeListener(TransferListener transferListener) {
        // Returns early for an unknown listener so no clone is made; removeElement drops only the
        // first occurrence.
        if (!listeners.contains(transferListener)) return;
        Vector vector = (Vector)listeners.clone();
        vector.removeElement(transferListener);
        synchronized(this) {
            listeners = vector;
        }
    }

    public void copyDirectory(
      final CommandChannel source, final CommandChannel target, String p)
      throws FtpException {
        ensureConnected(source, target);
        // Both working directories are saved before any change so the finally block can restore
        // them.
        String rd = source.getDir();
        String rd1 = target.getDir();
        source.setDir(p);
        // Any exception from makeDir, such as the directory already existing, is swallowed so the
        // copy continues into it.
        try {
            target.makeDir(p);
        }catch(Exception ignore) {
        }
        target.setDir(p);
        FtpException ex = null;
        try {
            // Entry names are used as relative paths because both channels now sit in p;
            // subdirectories recurse, everything else goes through syncDirectory.
            for(Enumeration e = source.getDirListing();  e.hasMoreElements();) {
                FtpFile f = (FtpFile)e.nextElement();
                String p1 = f.getName();
                if(f.isDirectory()) {
                    copyDirectory(source, target, p1);
                } else {
                    syncDirectory(source, target, p1);
                }
            }
        }catch(FtpException e) {
            // The first FtpException ends the loop and is held until the directories are restored,
            // then rethrown; other exceptions propagate right after the finally block.
            ex = e;
        }finally {
            source.setDir(rd);
            target.setDir(rd1);
        }
        if(ex != null) throw ex;
    }

    public void syncDirectory(final CommandChannel source,
        final CommandChannel target, String target2)
        throws FtpException {
        ensureConnected(source, target);
        fireTransferStarted(source, target, target2);
        // The source reply is split on whitespace; a reply with fewer than five tokens makes
        // nextToken throw NoSuchElementException.
        String s = source.issueCommand(sd);
        StringTokenizer tokenizer = new StringTokenizer(s);
        // the fifth token of the reply carries the address passed to the target
        for(int i = 0; i < 4; i++) tokenizer.nextToken();
        s = tokenizer.nextToken();
        // Keeps the token from its second character up to the index that lastIndexOf returns.
        s = s.substring(1, s.lastIndexOf(""));
        target.issueCommand(ps + s);
        CommandThread commandthread = new CommandThread(this, source,
            target, target2);
        commandthread.start();
        CommandThread2 commandthread1 = new CommandThread2(this, source,
            target, target2);
        commandthread1.start();
        // Polls every 100 ms until commandthread1 ends, ignoring interruptions; the completion
        // event fires only after that thread stops.
        for(; commandthread1.isAlive(); ) {
            try {
                Thread.sleep(100L);
            }catch(Exception _ex) {
            }
        }
        fireTransferCompleted(source, target, target2);
    }

    public void copyMatchingFiles(CommandChannel source, CommandChannel target, String filespec)
        throws FtpException {
        // Compiled once per call; a spec that StringTools rejects yields a PositiveRegex instead
        // of a compiled pattern.
        Regex regex = compileRegex(filespec);
        for(Enumeration e = source.getDirListing();  e.hasMoreElements();) {
            FtpFile f = (FtpFile)e.nextElement();
            String fn = f.getName();
            // Directories are skipped, so only matching files in the source's current directory
            // are copied, with no recursion.
            if(!f.isDirectory() && regex.matches(fn)) {
                syncDirectory(source, target, fn);
            }
        }
    }

    private void ensureConnected(CommandChannel source, CommandChannel target) throws FtpException {
        // Connects each channel only if it is not already connected, so repeated calls do not
        // reconnect.
        if(!source.isConnected()) source.connect();
        if(!target.isConnected()) target.connect();
    }

    protected void fireTransferStarted(CommandChannel source, CommandChannel target, String file) {
        CommandEvent event = new CommandEvent(source, target, file);
        // Every listener in the current Vector receives the same event object.
        for(int i = 0; i < listeners.size(); i++)
            ((TransferListener)listeners.elementAt(i)).onCommand(event);
    }

    protected void fireTransferCompleted(CommandChannel source, CommandChannel target, String file) {
        ResponseEvent event = new ResponseEvent(source, target, file);
        for(int i = 0; i < listeners.size(); i++)
            ((TransferListener)listeners.elementAt(i)).onResponse(event);
    }

    protected void fireTransferFailed(CommandChannel source, CommandChannel target, String file,
        Exception exception) {
        ErrorEvent2 errorevent = new ErrorEvent2(source, target, file, exception);
        for(int i = 0; i < listeners.size(); i++)
            ((TransferListener)listeners.elementAt(i)).onError(errorevent);
    }

    private Regex compileRegex(String regex) throws FtpException {
        try {
            if(!StringTools.isValidString(regex)) {
                return new PositiveRegex();
            }else {
                return FACTORY.create(regex);
            }
        }catch(Exception e) {
            // Any failure creating the pattern, including a syntax error, is wrapped in
            // FtpException.
            throw new FtpException(e);
        }
    }

    private static final RegexFactory FACTORY = new Perl5RegexFactory();

    private Vector listeners = new Vector();
    private static final String sd;
    private static final String ps;

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        
        if (chars.length == 1) {
            // Only one-char strings get this extra XOR before decode; others pass through
            // unchanged.
            chars[0] = (char) (chars[0] ^ '|');
        }
        return chars;
    }

    static {
        // Runs toChars then decode once, when the class loads.
        sd           = decode(toChars(""));
        ps       = decode(toChars(""));
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        
        // Each char is XORed in place with one of five keys chosen by its index modulo 5, and the
        // result is interned.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            char key = (char) 0;
            
            switch (i % 5) {
            case 0: {
                key = (char) 75;
                break;
            }
            case 1: {
                key = (char) 34;
                break;
            }
            case 2: {
                key = (char) 16;
                break;
            }
            case 3: {
                key = (char) 109;
                break;
            }
            case 4: {
                key = (char) 124;
                break;
            }
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

}
