/*
 * Callback that receives a SetDBDriversMsg when the message dispatches itself.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetDBDriversMsg$Handler extends EventHandler {

	void handle(SetDBDriversMsg setdbdriversmsg);
}
