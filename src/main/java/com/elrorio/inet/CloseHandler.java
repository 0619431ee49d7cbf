package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface CloseHandler extends EventHandler {
    void handle(final ResultEvent4 resultEvent4);
}
