/*
 * Callback that GetAccessRulesMsg.accept invokes, passing the message itself.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetAccessRulesMsg$Handler extends EventHandler {

    public  abstract   void handle(GetAccessRulesMsg getaccessrulesmsg);
}
