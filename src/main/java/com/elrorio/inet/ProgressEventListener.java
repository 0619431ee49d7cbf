/*
 * Event handler that receives each ReplyEvent2 through onProgress.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ProgressEventListener extends EventHandler {

    public void onProgress(ReplyEvent2 event);

}
