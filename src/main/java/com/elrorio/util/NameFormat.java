/*
 * Maps a FileInfo to its name, and maps a name to a new FileInfo with only that name set.
 */
package com.elrorio.util;

public final class NameFormat implements FileInfoFormat {
	public String format(FileInfo fi) {
		Assert.notNull(fi);
		return fi.getName();
	}

	public FileInfo parse(String name) {
		FileInfo fi = new FileInfo();
		fi.setName(name);

		return fi;
	}
}
