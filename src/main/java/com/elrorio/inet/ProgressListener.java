package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Base interface for all <code>eventHandler</code> handlers that handle
 * <code>HandledEvent</code>s
 */
public interface ProgressListener extends EventHandler {
    void onProgress(HandledEvent event);
}
