/*
 * Copies, appends, moves and deletes files and directory trees, and tells registered
 * TransferListener2 objects about each copied or deleted file. copyFile picks copyFileContents,
 * copyFileInto or copyDirectory according to whether each side is a file or a directory. Moves are
 * a full copy followed by deleteRecursively on each source. The recursive and maxAge settings make
 * deleteRecursively remove only files past an age cutoff and directories left empty. Most methods
 * read the static abortFlag once on entry. While it is set, their loops stop after one pass and
 * early returns are skipped, so control reaches the error throw.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class FileManager {
	/**
	 * Holds TransferListener2 objects and is guarded by this object's lock; the fire methods copy
	 * it before calling out.
	 */
	private Vector listeners = new Vector();
	/**
	 * When recursive is true, deleteRecursively keeps files for which isModifiedWithin(file,
	 * maxAge) is false, and keeps directories that still have entries.
	 */
	private boolean recursive = false;
	private int maxAge = 0;
	/**
	 * Static, so one setting affects every FileManager; fireCopied can also flip it when
	 * Event.handledCount is nonzero.
	 */
	public static boolean abortFlag;
	
	/**
	 * Reads the whole file a byte at a time through a buffered stream; if abortFlag was set on
	 * entry, only the first byte is returned.
	 */
	public byte[] readBytes(File file) throws IOException {
		boolean trapEvent = abortFlag;
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedInputStream in = openInput(file);
		int b = -1;
		while ((b = in.read()) != -1) {
			out.write(b);
			if (trapEvent) {
				break;
			}
		}
		in.close();
		return out.toByteArray();
	}
	
	public synchronized void addListener(TransferListener2 l) {
		listeners.addElement(l);
	}
	
	/**
	 * Appends src to dst in 1 KiB chunks, reopening dst for each chunk through appendBytesRange. A
	 * null src is ignored and a directory on either side throws. A src that is neither file nor
	 * directory, with dst not a directory, returns with nothing written.
	 */
	public void appendFile(File src, File dst) throws IOException {
		boolean trapEvent = abortFlag;
		
		if (src == null) {
			return;
		}
		
		if (src.isFile() && !(dst.isDirectory())) {
			byte[] buf = new byte[1<<10];
			BufferedInputStream in = openInput(src);
			int len = -1;
			while ((len = in.read(buf)) != -1) {
				appendBytesRange(buf, 0, len, dst);
				if (trapEvent) {
					break;
				}
			}
			in.close();
			
			if (!trapEvent)
				return;
		}
		
		if (src.isDirectory())
			throw new IOException(messages[11] + src.getAbsolutePath());
		else if (dst.isDirectory())
			throw new IOException(messages[10] + dst.getAbsolutePath());
	}
	
	public void appendBytes(byte[] src, File dst) throws IOException {
		appendBytesRange(src, 0, src.length, dst);
	}
	
	/**
	 * Opens dst with the access mode held in messages[8], seeks to its current end and writes
	 * length bytes from start. It closes the file on each call. For example, a 3000-byte file
	 * grows to 3000 + length bytes.
	 */
	public void appendBytesRange(byte[] src,
		int start,
		int length,
		File dst) throws IOException {
			
		RandomAccessFile out = new RandomAccessFile(dst, messages[8]);
		out.seek(out.length());
		out.write(src, start, length);
		out.close();
	}
	
	/**
	 * Sources are appended in array order, so dst receives their contents one after another.
	 */
	public void appendFiles(File[] srcs, File dst) throws IOException {
		boolean trapEvent = abortFlag;
	
		for (int i=0, len=srcs.length; i<len; i++) {
			appendFile(srcs[i], dst);
			if (trapEvent) {
				break;
			}
		}
	}
	
	public void appendFiles(Enumeration srcs, File dst) throws IOException {
		boolean trapEvent = abortFlag;
	
		while (srcs.hasMoreElements()) {
			appendFile((File)srcs.nextElement(), dst);
			if (trapEvent) {
				break;
			}
		}
	}
	
	/**
	 * Removes each entry of dir but not dir itself, passing every entry to deleteRecursively; a
	 * null, missing or non-directory dir is ignored.
	 */
	public void deleteChildren(File dir) throws IOException {
		boolean trapEvent = abortFlag;
	
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return;
		}
	
		String path = dir.getAbsolutePath();
		String [] names = dir.list();
		File child;
		for (int i=0, len=names.length; i<len; i++) {
			child = new File(path + "" + names[i]);
			deleteRecursively(child);
			if (trapEvent) {
				break;
			}
		}
	}
	
	/**
	 * A file copied to a non-directory overwrites dst. A file copied to a directory goes in under
	 * its own name. A directory copied to a directory is placed inside as a subdirectory named
	 * after src. Any other pairing, such as a directory onto a plain file, throws.
	 */
	public void copyFile(File src, File dst) throws IOException {
		boolean trapEvent = abortFlag;
	
		if (src == null || !src.exists()) {
			throw new IOException(messages[2] +
				src.getAbsolutePath() + messages[0]);
		}
		
		if (src.isFile() && !dst.isDirectory()) {
			copyFileContents(src, dst);
			if (!trapEvent) {
				return;
			}
		}
	
		if (src.isFile() && dst.isDirectory()) {
			copyFileInto(src, dst);
			if (!trapEvent) {
				return;
			}
		}
	
		if (src.isDirectory() && dst.isDirectory()) {
			copyDirectoryInto(src, dst);
			if (!trapEvent) {
				return;
			}
		}
	
		throw new IOException(
			messages[1] + src.getAbsolutePath() +
			messages[3] + dst.getAbsolutePath());
	}
	
	/**
	 * A null array does nothing; a failing copy throws at once and leaves later entries uncopied.
	 */
	public void copyFiles(File[] srcs, File dst) throws IOException {
		boolean trapEvent = abortFlag;
		
		if (srcs != null) {
			for (int i=0, len=srcs.length; i<len; i++) {
				copyFile(srcs[i], dst);
				if (trapEvent) {
					break;
				}
			}
		}
	}
	
	public void copyFiles(Enumeration srcs, File dst) throws IOException {
		boolean trapEvent = abortFlag;
	
		while (srcs.hasMoreElements()) {
			copyFile((File)srcs.nextElement(), dst);
			if (trapEvent) {
				break;
			}
		}
	}
	
	/**
	 * With append true the tree goes into dst/<src name>, otherwise straight into dst. The target
	 * directory gets src's timestamp only when it is created here, so an existing directory keeps
	 * its own time. A missing or non-directory src returns quietly.
	 */
	public void copyDirectory(File src, File dst, boolean append) throws IOException {
		boolean trapEvent = abortFlag;
	
		File dir = null;
		
		if (src == null ||
			!src.exists() ||
			!src.isDirectory()) {
				
			return;
		}
		
		if (append) {
			dir = new File(dst, src.getName());
		} else {
			dir = dst;
		}
		
		if (!isExistingDirectory(dir)) {
			dir.mkdirs();
			copyTimestamp(src, dir);
		}
	
		File[] files = src.listFiles();
		if (files != null) {
			for (int i=0, len=files.length; i<len; i++) {
				File file = files[i];
				// Files are copied in under their own names and subdirectories recurse with append
				// true, so nesting is kept; for example, src/a/b.txt lands at dir/a/b.txt.
				if (file.isFile() && dir.isDirectory()) {
					copyFileInto(file, dir);
					if (!trapEvent) {
						continue;
					}
				}
	
				if (file.isDirectory() && dir.isDirectory()) {
					copyDirectory(file, dir, true);
					if (!trapEvent) {
						continue;
					}
				}
	
				// Reached for entries that are neither file nor directory, or when dir could not
				// be made a directory.
				throw new IOException(
					messages[1] + src.getAbsolutePath() +
					messages[3] + dst.getAbsolutePath());
			}
		}
	}
	
	public void deleteFiles(File[] targets) throws IOException {
		boolean trapEvent = abortFlag;
	
		for (int i=0, len=targets.length; i<len; i++) {
			deleteRecursively(targets[i]);
			if (trapEvent) {
				break;
			}
		}
	}
	
	/**
	 * Deletes plain files in dir whose names match glob case-insensitively, after escapePath turns
	 * glob into a Perl5 pattern; directories are never matched. A failed deletion does not stop
	 * the loop. Instead, one IOException naming dir is thrown after the loop.
	 */
	public void deleteMatching(File dir, String glob)
		throws IOException, MalformedPatternException {
		
		boolean trapEvent = abortFlag;
		boolean found = false;
		
		if (dir == null) {
			dir = new File("");
		}
		
		String pattern = escapePath(glob);
		File[] files = dir.listFiles();
		Perl5Compiler compiler = new Perl5Compiler();
		Perl5Matcher matcher = new Perl5Matcher();
		Pattern p = compiler.compile(
			pattern, Perl5Compiler.CASE_INSENSITIVE_MASK);
		
		if (files != null) {
			for (int i=0, len=files.length; i<len; i++) {
				File file = files[i];
				if (file.isFile() && matcher.matches(file.getName(), p)) {
					try {
						deleteRecursively(file);
					} catch (IOException ioe) {
						found = true;
					}
				}
				if (trapEvent) {
					break;
				}
			}
			if (found) {
				throw new IOException(messages[7] + dir.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Deletes a file, or a directory after its contents, firing fireDeleted for each path removed.
	 * In recursive mode a file goes only when isModifiedWithin returns true for maxAge, and a
	 * directory only when no entries remain; otherwise either is left without error. A delete that
	 * fails throws with the path.
	 */
	public void deleteRecursively(File target) throws IOException {
		boolean trapEvent = abortFlag;
	
		if (target == null || !target.exists()) {
			return;
		}
		
		String path = target.getAbsolutePath();
		if (target.isFile()) {
			if (!recursive || isModifiedWithin(target, maxAge)) {
				if (target.delete()) {
					fireDeleted(path);
					if (!trapEvent) {
						return;
					}
				}
				throw new IOException(messages[12] + path);
			}
		} else {
			// Children are handled first, because File.delete cannot remove a directory that still
			// has entries.
			File[] files = target.listFiles();
			if (files != null) {
				for (int i=0, len=files.length; i<len; i++) {
					deleteRecursively(files[i]);
					if (trapEvent) {
						break;
					}
				}
			}
			if (!recursive || target.listFiles().length == 0) {
				if (target.delete()) {
					fireDeleted(path);
					if (!trapEvent) {
						return;
					}
				}
				throw new IOException(messages[12]+ path);
			}
		}
	}
	
	public void moveFile(File src, File dst) throws IOException {
		moveFiles(new File[]{src}, dst);
	}
	
	/**
	 * Sources are copied into dst before any is deleted, so a copy failure throws while all
	 * sources still exist. A delete failure part way leaves some sources in both places. A null
	 * array throws, and so does abortFlag being set once both steps finish.
	 */
	public void moveFiles(File[] srcs, File dst) throws IOException {
		if (srcs != null) {
			copyFiles(srcs, dst);
			deleteFiles(srcs);
			if (!abortFlag) {
				return;
			}
		}
	
		throw new IOException(messages[4]);
	}
	
	/**
	 * Drains the enumeration into an array and hands it to the array form; with abortFlag set on
	 * entry only the first element is collected.
	 */
	public void moveFiles(Enumeration srcs, File dst) throws IOException {
		boolean trapEvent = abortFlag;
	
		Vector vec = new Vector();
		while (srcs.hasMoreElements()) {
			vec.add(srcs.nextElement());
			if (trapEvent) {
				break;
			}
		}
		
		File[] files = new File[vec.size()];
		for (int i=0; i<vec.size(); i++) {
			files[i] = (File)vec.get(i);
			if (trapEvent) {
				break;
			}
		}
		moveFiles(files, dst);
	}
	
	public synchronized void removeListener(TransferListener2 l) {
		listeners.removeElement(l);
	}
	
	public synchronized void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}
	
	public synchronized void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}
	
	protected void fireCopied(File src, File dst) {
		boolean trapEvent = abortFlag;
	
		Vector events = new Vector();
		FileCopiedEvent event = new FileCopiedEvent(this,
			src.getAbsolutePath(), dst.getAbsolutePath());
		TransferListener2 l = null;
		
		// The list is cloned under the lock so that callbacks run without it held, and listeners
		// added or removed meanwhile do not disturb this loop.
		synchronized (this) {
			events = (Vector)listeners.clone();
		}
		
		for (int i=0, len=events.size(); i<len; i++) {
			l = (TransferListener2)events.elementAt(i);
			l.onFileEvent(event);
			if (trapEvent) {
				break;
			}
		}
		
		// Once any event has been counted in Event.handledCount, abortFlag is set to the opposite
		// of its value on entry.
		if (Event.handledCount != 0)
		{
			abortFlag = !trapEvent;
		}
	}
		
	/**
	 * Sends a NamedEvent2 carrying the deleted path to each listener's onConnectEvent.
	 */
	protected void fireDeleted(String name) {
		boolean trapEvent = abortFlag;
	
		Vector events = new Vector();
		NamedEvent2 event = new NamedEvent2(this, name);
		TransferListener2 l = null;
		
		synchronized (this) {
			events = (Vector)listeners.clone();
		}
		
		for (int i=0, len=events.size(); i<len; i++) {
			l = (TransferListener2)events.elementAt(i);
			l.onConnectEvent(event);
			if (trapEvent) {
				break;
			}
		}
	}
	
	/**
	 * Sends a FileMovedEvent with both paths to each listener's onStatusEvent.
	 */
	protected void fireMoved(String src, String dst) {
		boolean trapEvent = abortFlag;
	
		Vector events = new Vector();
		FileMovedEvent event = new FileMovedEvent(this, src, dst);
		TransferListener2 l = null;
		
		synchronized (this) {
			events = (Vector)listeners.clone();
		}
		
		for (int i=0, len=events.size(); i<len; i++) {
			l = (TransferListener2)events.elementAt(i);
			l.onStatusEvent(event);
			if (trapEvent) {
				break;
			}
		}
	}
	
	private BufferedInputStream openInput(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		return new BufferedInputStream(in);
	}
	
	private BufferedOutputStream openOutput(File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		return new BufferedOutputStream(out);
	}
	
	/**
	 * Splits the pattern with delimiters kept as tokens. Each token equal to the tested literal is
	 * replaced by messages[9], and the others pass through. Input that yields no tokens is
	 * returned unchanged.
	 */
	private static String escapeTokens(String pattern) {
		boolean trapEvent = abortFlag;
	
		StringTokenizer tokens = new StringTokenizer(pattern, "", true);
		
		if (tokens.hasMoreElements()) {
			StringBuffer escaped = new StringBuffer();
			String token = null;
			while (tokens.hasMoreTokens()) {
				token = tokens.nextToken();
				if (token.equals("")) {
					escaped.append(messages[9]);
					if (trapEvent) {
						escaped.append(token);
					}
				} else {
					escaped.append(token);
				}
				if (trapEvent) {
					break;
				}
			}
			return escaped.toString();
		} else {
			return pattern;
		}
	}
	
	private static String escapeSpecial(String pattern) {
		boolean trapEvent = abortFlag;
	
		StringTokenizer tokens = new StringTokenizer(pattern, "", true);
		
		if (tokens.hasMoreElements()) {
			StringBuffer escaped = new StringBuffer();
			String token = null;
			while (tokens.hasMoreTokens()) {
				token = tokens.nextToken();
				if (token.equals("")) {
					escaped.append(messages[6]);
					if (trapEvent) {
						escaped.append(token);
					}
				} else {
					escaped.append(token);
				}
				if (trapEvent) {
					break;
				}
			}
			return escaped.toString();
		} else {
			return pattern;
		}
	}
	
	/**
	 * escapeSpecial runs first, so the text it inserts is then seen by escapeTokens;
	 * deleteMatching compiles the result.
	 */
	private static String escapePath(String pattern) {
		return escapeTokens(escapeSpecial(pattern));
	}
	
	private void copyDirectoryInto(File src, File dst) throws IOException {
		copyDirectory(src, dst, true);
	}
	
	private void copyTimestamp(File src, File dst) throws IOException {
		dst.setLastModified(src.lastModified());
	}
	
	private void copyFileInto(File src, File dst) throws IOException {
		copyFileContents(src, new File(dst, src.getName()));
	}
	
	/**
	 * Refuses an existing read-only dst and copies src byte by byte through buffered streams. The
	 * timestamp is set only after the output is closed, so the final write cannot change it.
	 * fireCopied runs last.
	 */
	private void copyFileContents(File src, File dst) throws IOException {
		boolean trapEvent = abortFlag;
		
		if (dst.exists() && !dst.canWrite()) {
			throw new IOException(messages[5] + dst.getAbsolutePath());
		}
		
		BufferedInputStream in = openInput(src);
		BufferedOutputStream out = openOutput(dst);
		int b = -1;
		while ((b = in.read()) != -1) {
			out.write(b);
			if (trapEvent) {
				break;
			}
		}
		out.flush();
		out.close();
		in.close();
		copyTimestamp(src, dst);
		fireCopied(src, dst);
	}
	
	private boolean isExistingDirectory(File file) {
		return file.exists() && file.isDirectory();
	}
	
	/**
	 * Returns true when the file was last modified at or before now minus days. With days 7, a
	 * file changed 3 days ago gives false and one changed 10 days ago gives true.
	 */
	private boolean isModifiedWithin(File file, int days) {
		Calendar modified = Calendar.getInstance();
		Date date = new Date(file.lastModified());
		modified.setTime(date);
		
		Calendar future = Calendar.getInstance();
		future.add(Calendar.DAY_OF_YEAR, -days);
		
		if (future.before(modified)) {
			return false;
		} else {
			return true;
		}
	}
	
	// obfuscation utils
	private static char[] toXorBuffer(String str) {
		// A one-char string has its char XORed with 100 before xorDecode; strings of any other
		// length pass unchanged.
		char[] buf = str.toCharArray();
		if (buf.length == 1) {
			buf[0] ^= 100;
		}
		return buf;
	}

	private static String xorDecode(char[] buf) {
		char[] seed = new char[]{40,99,4,58,100};
		char ch;
		for (int i=0, len=buf.length; i<len; i++) {
			ch = buf[i];
			buf[i] = (char)(ch ^ seed[(i % seed.length)]);
		}
		
		return (new String(buf)).intern();
	}
	/**
	 * Index 8 is the RandomAccessFile mode and indexes 6 and 9 are the escape replacements; the
	 * other entries are parts of IOException messages.
	 */
	private static final String[] messages = new String[] {
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer(""))
	};
}
