/*
 * Contract for turning console text into a HandlerEvent, with a name and description for each
 * command.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.HandlerEvent;

public interface CommandFactory {
    char SEPARATOR = ' ';

    String getCommandName();

    String getDescription();

    HandlerEvent createCommand(SessionContext sessionContext, String text);
}
