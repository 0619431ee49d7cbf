package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface with two callbacks: one for string-value messages and one for responses.
 */
public interface MessageEventHandler2 extends EventHandler {

    void handleMessage(StringValueEvent event);

    void onResponse(ResponseEvent5 event);

}
