/*
 * Carries two File references beside the event source; the constructor stores both as given,
 * without null checks, and the getters hand them back unchanged.
 */
package com.elrorio;

import java.io.File;
import java.util.EventObject;

public class FileChangedEvent extends EventObject {

	private File firstFile;
	private File secondFile;
	
	public FileChangedEvent( Object o, File firstFile, File secondFile ) {
		super( o );
		this.firstFile = firstFile;
		this.secondFile = secondFile;
	}

	public File getFirstFile() {
		return firstFile;
	}

	public File getSecondFile() {
		return secondFile;
	}
	
}
