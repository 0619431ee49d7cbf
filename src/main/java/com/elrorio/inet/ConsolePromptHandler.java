/*
 * Answers a prompt request interactively on the console. It prints the request's name and
 * instruction, shows each prompt, and reads one line of standard input per prompt.
 */
package com.elrorio.inet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ConsolePromptHandler extends AbstractRequestCommand {

    public ConsolePromptHandler() {
    }

    public ConsolePromptHandler(ConsolePromptHandler consolePromptHandler) {
        super(consolePromptHandler);
    }

    public Object clone() {
        return new ConsolePromptHandler(this);
    }

    protected Message handleRequest(PromptRequest promptRequest) throws IOException {
        System.out.println(promptRequest.getName());
        System.out.println(promptRequest.getInstruction());
        TaggedString[] prompts = promptRequest.getPrompts();
        // A new reader wraps System.in on every request.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        List responses = new ArrayList();
        // Answers stay in prompt order. At end of input, readLine yields null, which is stored as
        // that answer.
        for (int ix = 0; ix < prompts.length; ix++) {
            System.out.print(prompts[ix].getName());
            responses.add(in.readLine());
        }
        return new ResponseMessage((String[]) responses.toArray(new String[responses.size()]));
    }
}
