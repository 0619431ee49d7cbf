/*
 * Handler contract for requests that check a service descriptor's host and port.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface HostPortHandler extends EventHandler {
  void handleVerifyPort(ServiceDescriptorRequest verifyPortEvent);
}
