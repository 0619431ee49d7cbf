/*
 * Receives OkMsg events through their accept method.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.event.EventHandler;

public interface OkMsg$Handler extends EventHandler {
	void handle(OkMsg msg);
}
