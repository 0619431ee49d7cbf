/*
 * Writes log lines to a PrintStream and drops messages below the logger's threshold level. Each
 * line can carry a timestamp and the level name. Loggers on the same stream share one
 * reference-counted Handler kept in a static map. Closing a logger releases its reference, and the
 * stream is closed only when the count reaches zero; System.out is never closed. The fine, info
 * and error helpers all route through log(), which checks the closed state, the level and the
 * threshold before building the line.
 */
package com.elrorio.util;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Logger {
	private final Handler handler;
	private Level level;
	
	/**
	 * A severity level, ordered by its int value: FINE 1 < INFO 2 < ERROR 3 < OFF 4.
	 */
	public static final class Level implements Comparable {
		public static final Level FINE = new Level(decrypt(toChars("")), 1);
		public static final Level INFO = new Level(decrypt(toChars("")), 2);
		public static final Level ERROR = new Level(decrypt(toChars("")), 3);
		public static final Level OFF = new Level(decrypt(toChars("")), 4);
		
		private String name;
		private int value;
		
		protected Level(String name, int value) {
			Assert.notNull(name);
			
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}
		
		public int intValue() {
			return value;
		}
		
		/**
		 * The hash is the severity value. Since equals is not overridden, the
		 * level.equals(Level.OFF) test in log() compares identity.
		 */
		public int hashCode() {
			return value;
		}
		
		public String toString() {
			return name;
		}
		
		public int compareTo(Object obj) {
			// The cast is unchecked, so a non-Level argument throws ClassCastException.
			Level level = (Level)obj;
			
			if (value > level.value) {
				return 1;
			}

			if (value < level.value) {
				return -1;
			}
			
			return 0;
		}

		private static char[] toChars(String input) {
		    char[] chars = input.toCharArray();
		
		    if (chars.length == 1) {
		        chars[0] ^= 97;
		    }
		
		    return chars;
		}

		/**
		 * Decodes an obfuscated string constant.
		 */
		private static String decrypt(char[] chars) {
		    final int size = chars.length;
		
		    for (int i = 0; i < size; i++) {
		        char c = chars[i];
		
		        switch (i % 5) {
		        case 0:
		            c = (char) (c ^ 0x41);
		            break;
		        case 1:
		            c = (char) (c ^ 0x0b);
		            break;
		        case 2:
		            c = (char) (c ^ 0x3c);
		            break;
		        case 3:
		            c = (char) (c ^ 0x61);
		            break;
		        default:
		            c = (char) (c ^ 0x61);
		            break;
		        }
		
		        chars[i] = c;
		    }
		
		    return new String(chars).intern();
		}
	}

	/**
	 * Wraps one stream for all loggers using it. refCount counts the loggers holding the handler,
	 * and a count of zero means closed.
	 */
	private static class Handler {
		/**
		 * This handler is created eagerly and handed out for System.out without entering the map
		 * or changing its count.
		 */
		private static final Handler SYSTEM_OUT = new Handler(System.out);
		private static final Map HANDLERS = new HashMap();

		public static synchronized Handler getInstanceFor(PrintStream stream) {
			Assert.notNull(stream);
			
			if (stream == System.out) {
				return SYSTEM_OUT;
			}
			
			// Reusing a handler raises its count. Example: with two loggers on stream s, the first
			// close leaves 1 and the second leaves 0 and closes s.
			if (HANDLERS.containsKey(stream)) {
				Handler handler = (Handler)HANDLERS.get(stream);
				handler.addRef();
				
				return handler;
			}

			// A new handler starts at refCount 1 for its first logger.
			Handler handler = new Handler(stream);
			HANDLERS.put(stream, handler);
			
			return handler;
		}
		
		private final PrintStream stream;
		private int refCount;
		
		private Handler(PrintStream stream) {
			this.stream = stream;
			this.refCount = 1;
		}
		
		private synchronized void addRef() {
			++refCount;
		}
		
		private synchronized void releaseRef() {
			--refCount;
		}

		public synchronized void print(String message) {
			// Anything printed after the last release is silently dropped.
			if (isClosed()) {
				return;
			}
			
			stream.println(message);
		}
		
		public synchronized void close() {
			if (this == SYSTEM_OUT) {
				return;
			}
			
			releaseRef();
			
			if (refCount == 0) {
				stream.close();
			}
		}
		
		public synchronized boolean isClosed() {
			return refCount == 0;
		}
		
		public PrintStream getStream() {
			return stream;
		}
	}
	
	private boolean showLevel = true;
	private boolean showTimestamp = true;
	
	public Logger(Level level, PrintStream stream) {
		Assert.notNull(level);
		Assert.notNull(stream);
		
		this.level = level;
		this.handler = Handler.getInstanceFor(stream);
	}
	
	public Logger(PrintStream stream) {
		// The default level is OFF, so every message is filtered out until setLevel lowers the
		// threshold.
		this(Level.OFF, stream);
	}
	
	public synchronized void close() {
		handler.close();
	}
	
	public synchronized boolean isClosed() {
		return handler.isClosed();
	}
	
	public synchronized Level getLevel() {
		return level;
	}
	
	public synchronized void setLevel(Level level) {
		Assert.notNull(level);
		
		this.level = level;
	}
	
	public synchronized void log(Level level, String message) {
		Assert.notNull(level);
		
		if (isClosed()) {
			return;
		}
		
		// OFF only works as a threshold, so a message logged at OFF itself is never printed.
		if (level.equals(Level.OFF)) {
			return;
		}
		
		// Drops messages less severe than the threshold. Example: with threshold INFO, FINE (1 <
		// 2) is dropped while INFO and ERROR print.
		if (this.level.compareTo(level) > 0) {
			return;
		}
		
		String s = "";
		
		if (showTimestamp) {
			Date date = new Date(System.currentTimeMillis());
			// The pattern comes from the strings table. A new formatter is built on each call, so
			// no formatter state is shared between calls.
			DateFormat format = new SimpleDateFormat(strings[2]);
			
			s = s + format.format(date) + " ";
		}
		
		if (showLevel) {
			// The level is appended through its toString(), which is its name.
			s = s + level + " ";
		}
		
		s = s + message;
		
		handler.print(s);
	}
	
	public synchronized void fine(String message) {
		log(Level.FINE, message);
	}
	
	public synchronized void info(String message) {
		log(Level.INFO, message);
	}
	
	public synchronized void error(String message) {
		log(Level.ERROR, message);
	}
	
	public synchronized void error(Exception e) {
		if (e == null) {
			return;
		}

		// Logs at ERROR the exception's class name and message, joined by table strings. A null
		// message appears as the text null.
		error(strings[4] + e.getClass().getName() + strings[3] + e.getMessage());
	}
	
	public PrintStream getStream() {
		return handler.getStream();
	}

	public synchronized String toString() {
		return strings[1] + level + strings[0];
	}
	
	public boolean isShowLevel() {
		return showLevel;
	}
	
	public boolean isShowTimestamp() {
		return showTimestamp;
	}

	public void setShowLevel(boolean showLevel) {
		this.showLevel = showLevel;
	}

	public void setShowTimestamp(boolean showTimestamp) {
		this.showTimestamp = showTimestamp;
	}

	/**
	 * Holds the text pieces used by toString() and error(Exception), plus the timestamp pattern at
	 * index 2.
	 */
	private static final String[] strings = {decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars(""))};

	/**
	 * A single-character input is XOR-ed once here. decrypt then XORs every character with a key
	 * picked by index modulo 5 and interns the result.
	 */
	private static char[] toChars(String input) {
		char[] chars = input.toCharArray();
		
		if (chars.length == 1) {
			chars[0] ^= 3;
		}
	
		return chars;
	}

	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decrypt(char[] chars) {
		final int size = chars.length;
	
	    for (int i = 0; i < size; i++) {
			char c = chars[i];
	
			switch (i % 5) {
			case 0:
			    c = (char) (c ^ 0x73);
			    break;
			case 1:
			    c = (char) (c ^ 0x0d);
			    break;
			case 2:
			    c = (char) (c ^ 0x5c);
			    break;
			case 3:
			    c = (char) (c ^ 0x20);
			    break;
			default:
			    c = (char) (c ^ 0x03);
			    break;
			}
	
			chars[i] = c;
		}
	
		return new String(chars).intern();
	}
}
