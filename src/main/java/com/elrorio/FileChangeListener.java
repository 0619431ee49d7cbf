/*
 * Receives a FileChangedEvent; LineEndingConverter calls it after each completed conversion.
 */
package com.elrorio;

import java.util.EventListener;

public interface FileChangeListener extends EventListener {
	void onFileChanged(FileChangedEvent event);
}
