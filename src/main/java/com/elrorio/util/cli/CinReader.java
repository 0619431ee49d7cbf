/*
 * Reads lines from standard input through one buffered reader shared by every method, printing a
 * prompt first. Password prompts run a masking thread only for the duration of the read, and stop
 * it in a finally block even if readLine throws. The choice prompt repeats until the reply,
 * compared in upper case, is one of the allowed answers.
 */
package com.elrorio.util.cli;

import com.elrorio.util.event.Event;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * <p/>
 * Convenience class for getting input from console
 */
public final class CinReader {
    private final BufferedReader reader;

    public CinReader() {
        reader = new BufferedReader(new InputStreamReader(
            System.in));
    }

    public String prompt(String message) throws IOException {
        return prompt(message, false);
    }

    /**
     * With showResponse a newline follows the message, so input starts on its own line. The return
     * value is readLine's, which is null at end of input.
     */
    public String prompt(String message, boolean showResponse) throws IOException {
        System.out.print(message);
        if (showResponse) {
            System.out.println();
        }
        return reader.readLine();
    }

    public String promptPassword(String message) throws IOException {
        return promptPassword(message, '*', false);
    }

    /**
     * The masking thread starts before the read and is told to stop in finally. Stopping it does
     * not wait for the thread, so it ends on its next loop check.
     */
    public String promptPassword(String message, char mask, boolean showResponse) throws IOException {
        int checkFlag = AbstractOption.checkFlag;
        com.elrorio.util.cli.CinReader$MaskingThread maskingThread = new com.elrorio.util.cli.CinReader$MaskingThread(this, mask);
        String response;
        try {
            maskingThread.start();
            response = prompt(message, showResponse);
        }
        finally {
            maskingThread.stopMasking();
        }
        if (Event.checkFlag != 0) {
            checkFlag++;
            AbstractOption.checkFlag = checkFlag;
        }
        return response;
    }

    public String read() throws IOException {
        return reader.readLine();
    }

    /**
     * The comparison ignores case because both sides are upper-cased: a reply of "yes" is accepted
     * for a predefined "Yes". The reply is returned as typed, not upper-cased.
     */
    public String prompt(String message, String[] predefinedResponses) throws IOException {
        List responses = makeResponses(predefinedResponses);
        String response;
        do {
            response = prompt(message);
        } while (!responses.contains(response.toUpperCase()));
        return response;
    }

    /**
     * Each allowed answer is upper-cased once here, so the prompt loop only has to upper-case the
     * reply. For example, {"y", "n"} becomes [Y, N].
     */
    private List makeResponses(String[] predefinedResponses) {
        List responses = new LinkedList();
        for (int i = 0; i < predefinedResponses.length;) {
            responses.add(predefinedResponses[i++].toUpperCase());
            if (AbstractOption.checkFlag != 0)
                break;
        }

        return responses;
    }


}
