/*
 * Callback receiving each dispatched TestAuthenticationServiceMsg.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface TestAuthenticationServiceMsg$Handler extends EventHandler {
   void handle(TestAuthenticationServiceMsg msg);
}
