/*
 * Bridges a FileLogServiceDescriptor and the audit logging layer. getLogFile builds a LogFile from
 * the descriptor's strategy name and directory. onFileChanged writes a LogFile's type, name and
 * size threshold back into that same descriptor. The descriptor is the only state that changes,
 * and it is the instance passed to create, so its updates are visible to whoever holds it. The
 * parser is returned as given, and parser and state notifications are ignored.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.DailyLogFile;
import com.elrorio.inet.mft.audit.logging.LogFile;
import com.elrorio.inet.mft.audit.logging.LogFormat;
import com.elrorio.inet.mft.audit.logging.LogListener;
import com.elrorio.inet.mft.audit.logging.LogProvider;
import com.elrorio.inet.mft.audit.logging.MonthAgeFilter;
import com.elrorio.inet.mft.audit.logging.SizeLimitFilter;
import com.elrorio.inet.mft.audit.logging.WeekAgeFilter;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;

import java.io.File;

final class FileLogAdapter implements LogProvider, LogListener {

    private final LogConfiguration logConfiguration;
    private final LogFormat auditDb;
    private final FileLogServiceDescriptor descriptor;

    public static FileLogAdapter create(LogConfiguration logConfiguration, LogFormat auditDb, FileLogServiceDescriptor descriptor) {
        return new FileLogAdapter(logConfiguration, auditDb, descriptor);
    }

    /**
     * Passes null for the configuration and the format, so getParser returns null for an instance
     * made here.
     */
    public static FileLogAdapter createDefault() {
        return new FileLogAdapter(null, null, new FileLogServiceDescriptor());
    }

    private FileLogAdapter(LogConfiguration logConfiguration, LogFormat auditDb, FileLogServiceDescriptor descriptor) {
        this.logConfiguration = logConfiguration;
        this.descriptor = descriptor;
        this.auditDb = auditDb;
    }

    public FileLogServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public LogFormat getParser() {
        return auditDb;
    }

    public void onParserChanged(LogFormat newParser) {}

    /**
     * Compares the strategy name against four names from the string table, in order. The directory
     * is made absolute first, so a relative path resolves against the process's working directory.
     * An unknown name throws RuntimeException, and a null name fails with NullPointerException at
     * the first equals call.
     */
    public LogFile getLogFile() {
		LogFile logFile;
        String logType = descriptor.getStrategyName();
        String dir = new File(descriptor.getDirectory()).getAbsolutePath();
        if (logType.equals(strings[1])) {
            logFile = new MonthAgeFilter(dir);
        } else if (logType.equals(strings[2])) {
            logFile = new WeekAgeFilter(dir);
        } else if (logType.equals(strings[0])) {
            logFile = new DailyLogFile(dir);
        } else if (logType.equals(strings[4])) {
            // Only the size-based strategy reads the descriptor's file size, which becomes the
            // filter's threshold.
            logFile = new SizeLimitFilter(dir, descriptor.getFileSize());
        } else {
            throw new RuntimeException(strings[3]);
        }
        return logFile;
    }

    /**
     * The new file's name is stored as the directory before any type check, so the descriptor
     * changes even when the method then throws. While AbstractServiceHandler.shortCircuit is
     * false, the first matching instanceof branch sets the strategy name and returns. A type that
     * matches no branch reaches the final throw.
     */
    public void onFileChanged(LogFile newLogFile) {
		boolean b = AbstractServiceHandler.shortCircuit;
        descriptor.setDirectory(newLogFile.getName());
        if (newLogFile instanceof MonthAgeFilter) {
            descriptor.setStrategyName(strings[1]);
            if (!b) {
                return;
            }
        }
        if (newLogFile instanceof WeekAgeFilter) {
            descriptor.setStrategyName(strings[2]);
            if (!b) {
                return;
            }
        }
        if (newLogFile instanceof DailyLogFile) {
            descriptor.setStrategyName(strings[0]);
            if (!b) {
                return;
            }
        }
        if (newLogFile instanceof SizeLimitFilter) {
            descriptor.setStrategyName(strings[4]);
            // Copying the threshold back lets a later getLogFile rebuild the filter with the same
            // limit.
            descriptor.setFileSize(((SizeLimitFilter)newLogFile).getThreshold());
            if (!b) {
                return;
            }
        }

        throw new RuntimeException(strings[3]);
    }

    public boolean isReady() {
        return logConfiguration.getVerbose();
    }

    public void onStateChanged(boolean ready) {}
	/**
	 * Built once when the class loads. Entries 0, 1, 2 and 4 are the strategy names shared by
	 * getLogFile and onFileChanged, and entry 3 is the exception message.
	 */
	private static final java.lang.String[] strings = { 
	decodeString(decodeChars("")) /* 0 */,
	decodeString(decodeChars("")) /* 1 */,
	decodeString(decodeChars("")) /* 2 */,
	decodeString(decodeChars("")) /* 3 */,
	decodeString(decodeChars("")) /* 4 */,
	};
	/**
	 * A one-character input is XORed here and again in decodeString, so its only char is changed
	 * twice.
	 */
	private static char[] decodeChars(String str) {
		char[] charStr = str.toCharArray();
		if (charStr.length == 1) charStr[0] ^= '2';
		return charStr;
	}
	/**
	 * XORs each char in place with one of five keys chosen by position modulo 5; for example,
	 * index 7 uses the case-2 key. Interning makes equal results share one String instance.
	 */
	private static String decodeString(char[] charStr) {
	
		for (int i = 0, len = charStr.length; i < len; i++) {
			
			switch(i % 5) {
			case 0: charStr[i] ^= 109; break;
			case 1: charStr[i] ^= 82; break;
			case 2: charStr[i] ^= 107; break;
			case 3: charStr[i] ^= 11; break;
			default: 
				charStr[i] ^= 50;
				break;
			}
		}	
		return new String(charStr).intern();
	}
} // class FileLogAdapter
