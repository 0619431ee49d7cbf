/*
 * Wraps an add-virtual-path request and reads every field straight from the inherited
 * requestContext on each call, without storing anything. Parameter names are static strings built
 * once at class load by the two private decode helpers, and the getters pass them to
 * requestContext.getParameter. The permission and option flags count as true whenever their
 * parameter is present, whatever its value. accept casts the given handler to
 * AddVirtualPathMsg$Handler and passes itself, so a handler of any other type fails with
 * ClassCastException.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

/**
 * A message containing the parameters for add virtual path request.
 *
 * @see AddVirtualPathMsg$Handler
 */
public class AddVirtualPathMsg extends AccountMsg {

	/**
	 * Request parameter names used by the getters below; each one is assigned exactly once in the
	 * static block.
	 */
	public static final String PARAM_PATH;
	public static final String PARAM_REAL_PATH;
	public static final String PARAM_RESOURCE;
	public static final String PARAM_PATH_TYPE;
	/**
	 * Not a parameter name: isRealPath compares the value of PARAM_PATH_TYPE against this
	 * constant.
	 */
	public static final String PATH_TYPE_REAL;
	public static final String PARAM_FILE_DOWNLOADING_ALLOWED;
	public static final String PARAM_FILE_UPLOADING_ALLOWED;
	public static final String PARAM_FILE_DELETION_ALLOWED;
	public static final String PARAM_FILE_APPENDING_ALLOWED;
	public static final String PARAM_FILE_LISTING_ALLOWED;
	public static final String PARAM_DIR_MAKING_ALLOWED;
	public static final String PARAM_DIR_DELETION_ALLOWED;
	public static final String PARAM_DIR_LISTING_ALLOWED;
	public static final String PARAM_SUBDIR_BROWSING_ALLOWED;
	public static final String PARAM_SECURED;
	public static final String PARAM_DENIED;
	public static final String PARAM_CREATE_IF_NOT_EXISTS;
	/**
	 * Index 0 is the message name returned by getName, and index 1 is the parameter name that
	 * getActualPaths reads; getters depend on this order.
	 */
	private static final String[] values;
	
	static {

		// The assignments below are independent of each other, so their order does not matter;
		// only the element order in values does.
		values = new String[] {decodeToString(decodeToChars("")),
				decodeToString(decodeToChars(""))};

		PARAM_FILE_LISTING_ALLOWED = decodeToString(decodeToChars(""));
		PARAM_REAL_PATH = decodeToString(decodeToChars(""));
		PARAM_FILE_DOWNLOADING_ALLOWED = decodeToString(decodeToChars(""));
		PARAM_CREATE_IF_NOT_EXISTS = decodeToString(decodeToChars(""));
		PARAM_FILE_DELETION_ALLOWED = decodeToString(decodeToChars(""));
		PARAM_DIR_DELETION_ALLOWED = decodeToString(decodeToChars(""));
		PARAM_PATH = decodeToString(decodeToChars(""));
		PARAM_SUBDIR_BROWSING_ALLOWED = decodeToString(decodeToChars(""));
		PATH_TYPE_REAL = decodeToString(decodeToChars(""));
		PARAM_FILE_UPLOADING_ALLOWED = decodeToString(decodeToChars(""));
		PARAM_SECURED = decodeToString(decodeToChars(""));
		PARAM_PATH_TYPE = decodeToString(decodeToChars(""));
		PARAM_DENIED = decodeToString(decodeToChars(""));
		PARAM_RESOURCE = decodeToString(decodeToChars(""));
		PARAM_DIR_LISTING_ALLOWED = decodeToString(decodeToChars(""));
		PARAM_FILE_APPENDING_ALLOWED = decodeToString(decodeToChars(""));
		PARAM_DIR_MAKING_ALLOWED = decodeToString(decodeToChars(""));
	}

	/**
	 * The requestContext used by every getter is inherited from AccountMsg and set through this
	 * call.
	 */
	public AddVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext) {
		super(requestContext, responseContext);
	}

	public String getName() {
		return values[0];
	}

	public String[] getActualPaths() {
		// Returns null when the parameter is absent, unlike EditUserMsg.getPaths, which returns an
		// empty array.
		String actualPaths = requestContext.getParameter(values[1]);
		// Splitting uses EditUserMsg's shared pattern, so changing it also changes this result;
		// Pattern.split drops trailing empty strings, so "a", delimiter, "b", delimiter gives two
		// elements.
		return actualPaths != null ? EditUserMsg.DELIM_PATTERN.split(actualPaths) : null;
	}	

	public String getPath() {
		return requestContext.getParameter(PARAM_PATH);
	}

	public String getRealPath() {
		return requestContext.getParameter(PARAM_REAL_PATH);
	}

	public String getResource() {
		return requestContext.getParameter(PARAM_RESOURCE);
	}

	public boolean isRealPath() {
		// Calling equals on the constant means a missing parameter gives false instead of a
		// NullPointerException; any value other than an exact match is also false.
		return PATH_TYPE_REAL.equals(requestContext.getParameter(PARAM_PATH_TYPE));
	}
	
	public boolean isCreateIfNotExists() {
		return getBooleanParameter(PARAM_CREATE_IF_NOT_EXISTS);
	}
	
	public boolean isFileDownloadingAllowed() {
		return getBooleanParameter(PARAM_FILE_DOWNLOADING_ALLOWED);
	}

	public boolean isFileUploadingAllowed() {
		return getBooleanParameter(PARAM_FILE_UPLOADING_ALLOWED);
	}

	public boolean isFileDeletionAllowed() {
		return getBooleanParameter(PARAM_FILE_DELETION_ALLOWED);
	}

	public boolean isFileAppendingAllowed() {
		return getBooleanParameter(PARAM_FILE_APPENDING_ALLOWED);
	}

	public boolean isFileListingAllowed() {
		return getBooleanParameter(PARAM_FILE_LISTING_ALLOWED);
	}

	public boolean isDirectoriesListingAllowed() {
		return getBooleanParameter(PARAM_DIR_LISTING_ALLOWED);
	}

	public boolean isDirectoryMakingAllowed() {
		return getBooleanParameter(PARAM_DIR_MAKING_ALLOWED);
	}

	public boolean isDirectoryDeletionAllowed() {
		return getBooleanParameter(PARAM_DIR_DELETION_ALLOWED);
	}

	public boolean isSubdirectoriesBrowsingAllowed() {
		return getBooleanParameter(PARAM_SUBDIR_BROWSING_ALLOWED);
	}

	public boolean isSecured() {
		return getBooleanParameter(PARAM_SECURED);
	}

	public boolean isDenied() {
		return getBooleanParameter(PARAM_DENIED);
	}

	/**
	 * The cast fails with ClassCastException if the dispatcher passes a handler that does not
	 * implement AddVirtualPathMsg$Handler.
	 */
	protected void accept(EventHandler handler) {
		((AddVirtualPathMsg$Handler) handler).handle(this);
	}

	private boolean getBooleanParameter(String parameter) {
		// Presence is all that counts: an empty value or the text "false" still returns true.
		return requestContext.getParameter(parameter) != null ? true : false;
	}

	// First step of decoding an obfuscated string constant.
	private static char[] decodeToChars(final String s) {
		// toCharArray returns a new array, so the XOR steps below never change the input string.
		final char[] chars = s.toCharArray();
		// Only a one-character input gets this extra XOR with 0x2A; that character is then XORed
		// again with 109 in decodeToString.
		if (chars.length == 1) {
			final int n = 0;
			chars[n] ^= 0x2A;
		}
		return chars;
	}

	// XORs each char with a 5-value key and returns the interned result.
	private static String decodeToString(final char[] array) {
		// The key repeats every five characters: positions 0 to 4 use 109, 15, 126, 19 and 42, so
		// position 7 (7 % 5 = 2) uses 126.
		for (int length = array.length, i = 0; length > i; ++i) {
			final char[] array2 = array;
			final int n = i;
			final char c = array2[n];
			int n2 = 0;
			switch (i % 5) {
			case 0: {
				n2 = 109;
				break;
			}
			case 1: {
				n2 = 15;
				break;
			}
			case 2: {
				n2 = 126;
				break;
			}
			case 3: {
				n2 = 19;
				break;
			}
			default: {
				n2 = 42;
				break;
			}
			}
			array2[n] = (char)(c ^ n2);
		}
		// intern makes equal results share a single instance.
		return new String(array).intern();
	}
}
