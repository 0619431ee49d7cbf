package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of request events.
 */
public interface RequestHandler extends EventHandler {

  /**
   * Called to handle a request.
   *
   * @param request the request to handle.
   */
  void handleRequest(LicenseEvent request);

}
