package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface FileUploadStartHandler extends EventHandler {
    void onFileUploadStarted(FileUploadStartEvent event);
}
