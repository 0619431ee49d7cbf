/*
 * Declares the handler callback through which a NamedStringCommand is delivered.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StringHandler extends EventHandler {

    public void handleStatus(NamedStringCommand text);

}
