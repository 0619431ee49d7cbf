/*
 * Value object for one entry. It holds a name and path cleaned by ListUtils.normalize, a type of
 * NAME_TYPE or DIR_TYPE, rank, priority, modified and accessed times, and an owning FileManager2.
 * The full constructor also raises the shared Event.handledCount when the static enabled flag is
 * set. FileManager.fireCopied reads that count.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

public class SyncEvent {
	private String name;
	private String path;
	private int type;
	private int rank;
	private int priority;
	private long modified;
	private long  accessed;
	private FileManager2 owner;
	
	public static final int NAME_TYPE = 0, DIR_TYPE = 1;
	public static boolean enabled;
	
	public SyncEvent(String name, String path, int type) {
		// Rank and priority default to -1; modified and accessed stay 0 and owner stays null.
		this(name, path, type, -1, -1);
	}
	
	public SyncEvent(String name, String path, int type, int rank, int priority) {
		this.name = ListUtils.normalize(name);
		this.path = ListUtils.normalize(path);
		this.type = type;
		this.rank = rank;
		this.priority = priority;
	}

	public SyncEvent(String name,
		String path,
		int type,
		int rank,
		int priority,
		long modified,
		long accessed,
		FileManager2 owner)
	{
		boolean abort = enabled;
		
		this.name = ListUtils.normalize(name);
		this.path = ListUtils.normalize(path);
		this.type = type;
		this.rank = rank;
		this.priority = priority;

		this.modified = modified;
		this.accessed = accessed;
	 	this.owner = owner;
		
		// Each construction through this constructor adds one to Event.handledCount while enabled
		// is set; nothing in this class lowers it.
		if (abort)
		{
			Event.handledCount++;
		}
	}
		
	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
	
	public FileManager2 getOwner() {
		return owner;
	}
	
	public int getType() {
		return type;
	}
	
	public int getRank() {
		return rank;
	}
	
	public int getPriority() {
		return priority;
	}
	
	/**
	 * Rank is appended only for entries that are not DIR_TYPE; directories get the text at
	 * strings[1] instead.
	 */
	public String toString() {
		String val =
			strings[4] + name + strings[2] + path + strings[3]
			+ ((type == DIR_TYPE) ?
			strings[1] : (strings[0] + rank));
		

		return val;
	}

	public long getModified() {
		return modified;
	}
	
	public void setModified(long modified) {
		this.modified = modified;
	}

	public long getAccessed() {
		return accessed;
	}
	
	public void setAccessed(long accessed) {
		this.accessed = accessed;
	}
	
	// obfuscation utils
	private static char[] toXorBuffer(String str) {
		// A one-char string is XORed with 0x3a first; strings of any other length pass unchanged.
		char[] buf = str.toCharArray();
		if (buf.length == 1) {
			buf[0] ^= 0x3a;
		}
		return buf;
	}

	private static String xorDecode(char[] buf) {
		// The same repeating five-char XOR step as in the other classes, using this class's own
		// seed.
		char[] seed = new char[]{20,86,76,71,58};
		char ch;
		for (int i=0, len=buf.length; i<len; i++) {
			ch = buf[i];
			buf[i] = (char)(ch ^ seed[(i % seed.length)]);
		}
		
		return (new String(buf)).intern();
	}
	
	private static final String[] strings = new String[] {
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer(""))
	};
}
