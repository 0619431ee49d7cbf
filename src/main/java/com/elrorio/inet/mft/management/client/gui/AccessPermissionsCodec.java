/*
 * Converts AccessPermissions to and from a fixed nine-character string with one position per
 * permission. Each position holds that permission's letter when it is allowed and '-' when it is
 * not. format and parse walk the permissions in the same order, so a string made by format parses
 * back to the same set of flags.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.util.event.Event;

final class AccessPermissionsCodec {

	/**
	 * The same letter serves two positions ('R' at 0 and 7, 'D' at 2 and 5), so only the position
	 * gives a letter its meaning.
	 */
	private static final char DOWNLOAD = 'R';
	private static final char UPLOAD = 'W';
	private static final char DELETE = 'D';
	private static final char APPEND = 'A';
	private static final char FILE_LISTING = 'F';
	private static final char DIRECTORY_LISTING = 'D';
	private static final char DIRECTORY_MAKING = 'M';
	private static final char DIRECTORY_DELETION = 'R';
	private static final char SUBDIRECTORY_BROWSING = 'I';
	private static final char NONE = '-';

	public String format(AccessPermissions perm) {
		boolean flag = SharedFlag.value;
		StringBuffer b = new StringBuffer();
		b.append(perm.isFileDownloadingAllowed() ? DOWNLOAD : NONE);
		b.append(perm.isFileUploadingAllowed() ? UPLOAD : NONE);
		b.append(perm.isFileDeletionAllowed() ? DELETE : NONE);
		b.append(perm.isFileAppendingAllowed() ? APPEND : NONE);
		b.append(perm.isFileListingAllowed() ? FILE_LISTING : NONE);
		b.append(perm.isDirectoriesListingAllowed() ? DIRECTORY_LISTING : NONE);
		b.append(perm.isDirectoryMakingAllowed() ? DIRECTORY_MAKING : NONE);
		b.append(perm.isDirectoryDeletionAllowed() ? DIRECTORY_DELETION : NONE);
		b.append(perm.isSubdirectoriesBrowsingAllowed() ? SUBDIRECTORY_BROWSING : NONE);
		String result = b.toString();
		if (Event.counter != 0) {
			SharedFlag.value = !flag;
		}
		return result;
	}

	/**
	 * Reads positions 0 to 8 and compares each to its letter exactly, so '-', lowercase or any
	 * other char means denied. A string shorter than nine chars throws
	 * StringIndexOutOfBoundsException. Example: "R---F----" allows only downloading and file
	 * listing.
	 */
	public AccessPermissions parse(String perm) {
		boolean flag = SharedFlag.value;
		AccessPermissions ap = new AccessPermissions();
		ap.setFileDownloadingAllowed(perm.charAt(0) == DOWNLOAD);
		ap.setFileUploadingAllowed(perm.charAt(1) == UPLOAD);
		ap.setFileDeletionAllowed(perm.charAt(2) == DELETE);
		ap.setFileAppendingAllowed(perm.charAt(3) == APPEND);
		ap.setFileListingAllowed(perm.charAt(4) == FILE_LISTING);
		ap.setDirectoriesListingAllowed(perm.charAt(5) == DIRECTORY_LISTING);
		ap.setDirectoryMakingAllowed(perm.charAt(6) == DIRECTORY_MAKING);
		ap.setDirectoryDeletionAllowed(perm.charAt(7) == DIRECTORY_DELETION);
		ap.setSubdirectoriesBrowsingAllowed(perm.charAt(8) == SUBDIRECTORY_BROWSING);
		if (flag) {
			int count = Event.counter;
			count++;
			Event.counter = count;
		}
		return ap;
	}

}
