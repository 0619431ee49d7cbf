/*
 * Event handler contract for vetting a proposed service; an implementation may refuse the request
 * by calling its setDenied method.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceAccessHandler extends EventHandler {
    void checkAccess(ServiceDescriptorRequest serviceDescriptorRequest);
}
