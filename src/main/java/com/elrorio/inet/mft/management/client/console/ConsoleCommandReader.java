/*
 * Reads one line from standard input on each call and splits it at the first space into a command
 * name and argument text. The name is upper-cased and used as the key to look up a CommandFactory
 * among the session context's options. The factory builds the event; unknown names and factory
 * failures fall back to other event types built from the whole line.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.HandlerEvent;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ConsoleCommandReader {
    private static final char SEPARATOR = ' ';
    private final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

    public void printText(ArgConsoleCommand command) throws IOException {
        System.out.print(command.getText());
    }

    public HandlerEvent readCommand(SessionContext context) throws IOException {
        String line = reader.readLine();

        // End of input is signalled with EOFException instead of a null return.
        if (line == null) {
            throw new EOFException();
        } else {
            int separatorIndex = line.indexOf(SEPARATOR);
            // A space at index 0 is not treated as a separator. For example, "get a.txt" gives
            // name "get", key "GET" and text "a.txt", while " ls" keeps the whole line as the name
            // and gets an empty argument.
            String commandName = separatorIndex > 0 ? line.substring(0, separatorIndex) : line;
            String commandText = separatorIndex > 0 && separatorIndex < line.length() ? line.substring(separatorIndex + 1) : "";
            CommandFactory factory = (CommandFactory) context.getOption(commandName.toUpperCase());

            if (factory == null) {
                // When no factory is bound to the name, the original line, not just the name, goes
                // into the UnknownConsoleCommand.
                return new UnknownConsoleCommand(context, line);
            } else {
                try {
                    return factory.createCommand(context, commandText);
                } catch (Exception ignored) {
                    // Any exception from the factory results in a TextMessage holding the full
                    // line instead of propagating to the caller.
                    return new TextMessage(context, line);
                }
            }
        }
    }


}
