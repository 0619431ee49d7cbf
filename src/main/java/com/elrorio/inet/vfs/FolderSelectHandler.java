package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface FolderSelectHandler extends EventHandler {

    void handle(FolderSelectEvent event);
}
