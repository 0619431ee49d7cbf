package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FilenameFilter;

class PrefixSuffixFilenameFilter2 implements FilenameFilter {

	private final String prefix;
	private final String suffix;

	public PrefixSuffixFilenameFilter2(String prefix2, String suffix2) {
		Assert.notNull(prefix2);
		prefix = prefix2;
		Assert.notNull(suffix2);
		suffix = suffix2;
	}

	public boolean accept(File dir, String name) {
		return name.startsWith(prefix) && name.endsWith(suffix);
	}

}
