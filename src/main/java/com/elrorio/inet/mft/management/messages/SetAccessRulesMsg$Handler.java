/*
 * Callback that receives a SetAccessRulesMsg when the message dispatches itself.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetAccessRulesMsg$Handler extends EventHandler {

	void handle(SetAccessRulesMsg setaccessrulesmsg);
}
