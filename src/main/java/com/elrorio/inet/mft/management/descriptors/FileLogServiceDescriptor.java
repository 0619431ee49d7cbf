/*
 * Describes a file-based log service: the log directory, a rotation strategy name chosen from
 * public constants, and a file size limit. Getters substitute defaults for unset values (the empty
 * string, DEFAULT_STRATEGY and DEFAULT_FILE_SIZE), and setters validate through Assert using
 * messages from a private array. Equality and hashing use the directory alone.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class FileLogServiceDescriptor implements LogServiceDescriptor {

	public static final String DAILY_STRATEGY;
	static {
        DAILY_STRATEGY = xorDecode(toXorChars(""));
    }

	public static final String WEEKLY_STRATEGY;
	static {
        WEEKLY_STRATEGY = xorDecode(toXorChars(""));
    }

	public static final String MONTHLY_STRATEGY;
	static {
        MONTHLY_STRATEGY = xorDecode(toXorChars(""));
    }

	public static final String FILE_SIZE_STRATEGY;
	static {
        FILE_SIZE_STRATEGY = xorDecode(toXorChars(""));
    }

	public static final String DEFAULT_STRATEGY;
    static {
        DEFAULT_STRATEGY = xorDecode(toXorChars(""));
    }

	/**
	 * 100 * 1024 = 102400, returned by getFileSize whenever the stored size is zero or less.
	 */
	public static final long DEFAULT_FILE_SIZE = 100 * 1024;
	
	private static final String[] messages = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    /**
     * This array must stay below the static blocks that assign its entries, because static
     * initialization runs in textual order. setStrategyName accepts only the four names listed
     * here.
     */
    public static final String[] ALL_STRATEGIES = new String[] {
        DEFAULT_STRATEGY,
        WEEKLY_STRATEGY,
        MONTHLY_STRATEGY,
        FILE_SIZE_STRATEGY
    };
	
	private String directory;
	
	private String strategyName;

	private long fileSize;
	
	public FileLogServiceDescriptor(String directory, String strategyName, long fileSize) {
		setDirectory(directory);
		setStrategyName(strategyName);
		setFileSize(fileSize);
	}
	
	public FileLogServiceDescriptor() { }
	
	public String getDirectory() {
		return this.directory != null ? this.directory : "";
	}
	
	public void setDirectory(String directory) {
		Assert.isValidString(directory);
		
		this.directory = directory;
	}
	
	public String getStrategyName() {
		return this.strategyName != null ? this.strategyName : DEFAULT_STRATEGY;
	}
	
	public void setStrategyName(String strategyName) {
		Assert.isContained(strategyName, ALL_STRATEGIES, messages[1]);
		
		this.strategyName = strategyName;
	}
	
	public long getFileSize() {
		// The no-argument constructor leaves fileSize at 0, so getFileSize then returns
		// DEFAULT_FILE_SIZE, 102400; any stored value of 0 or below does the same.
		return this.fileSize > 0 ? this.fileSize : DEFAULT_FILE_SIZE;
	}
	
	public void setFileSize(long size) {
		Assert.greaterOrEqual(size, 0L, messages[0]);
		
		this.fileSize = size;
	}
	
	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		if (obj == null || getClass() != obj.getClass()) { return false; }
		
		FileLogServiceDescriptor that = (FileLogServiceDescriptor)obj;
		
		// Two descriptors with the same directory are equal whatever their strategy and size.
		return this.directory.equals(that.directory);
	}

	public int hashCode() {
		return this.directory.hashCode();
	}

    private static final String text;
    static {
        text = xorDecode(toXorChars(""));
    }

    // First step of decoding an obfuscated string constant
    private static char[] toXorChars(String str) {
        char[] cs = str.toCharArray();
        if (cs.length == 1)
            cs[0] ^= '0';
        return cs;
    }

    // XORs each character with a key cycling over five values
    private static String xorDecode(char[] cs) {
        for (int j = 0; j < cs.length; j++) {
            int key;
            // Index 8 gives 8 % 5 = 3 and key 94, while index 0 uses 43.
            switch (j % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 48;
                    break;
            }
            cs[j] = (char) (cs[j] ^ key);
        }
        return new String(cs).intern();
    }

    public String toString() {
		return text;
	}
}
