/*
 * Event handler callback whose onResponse receives a Connector2 instead of an event.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler5 extends EventHandler {

    void onResponse(Connector2 c);
}
