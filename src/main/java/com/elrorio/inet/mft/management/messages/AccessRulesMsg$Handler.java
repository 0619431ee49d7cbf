/*
 * Typed callback: AccessRulesMsg.accept casts an EventHandler to this interface and calls it.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface AccessRulesMsg$Handler extends EventHandler
{
    public abstract void handle(AccessRulesMsg accessrulesmsg);
}
