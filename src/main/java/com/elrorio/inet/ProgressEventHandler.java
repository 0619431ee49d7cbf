package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ProgressEventHandler extends EventHandler {

    void onProgress(SubsystemRequest subsystemRequest);
}
