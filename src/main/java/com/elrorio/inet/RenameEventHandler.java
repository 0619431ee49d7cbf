/*
 * Event handler contract whose single callback receives an IndexedLongCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RenameEventHandler extends EventHandler {

    public abstract void onRename(IndexedLongCommand reply);
}
