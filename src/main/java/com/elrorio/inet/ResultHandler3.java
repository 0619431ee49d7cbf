package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler contract for receiving ServiceMessage through onResult.
 */
public interface ResultHandler3 extends EventHandler {
   void onResult(ServiceMessage event);
}
