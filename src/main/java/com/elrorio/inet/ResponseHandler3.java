package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler contract for receiving NotificationEvent through onResponse.
 */
public interface ResponseHandler3 extends EventHandler {
   void onResponse(NotificationEvent event);
}
