/*
 * Declares the callback that receives PropertyDescriptorEvent objects through the event framework.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler extends EventHandler
{
    void handleEvent(PropertyDescriptorEvent eventA);
}
