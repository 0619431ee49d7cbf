package com.elrorio.inet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class which keeps a pool of <code>String</code>s and returns them
 * when reacting to <code>PromptRequest</code>s.
 * @see com.elrorio.inet.PromptRequest
 */
public class StoredAnswers extends AbstractRequestCommand {

    private final List answers;
    
    private int index;


    /**
     * Constructs a <code>StoredAnswers</code> command
     * with an empty pool of answers.
     */
    public StoredAnswers() {
        answers = new ArrayList();
    }


    /**
     * Copy constructor.
     * @param params
     * Parameter object to copy.
     */
    public StoredAnswers(StoredAnswers params) {
        super(params);
        answers = new ArrayList(params.answers);
    }


    /**
     * Appends an answer to the pool.
     * @param answer
     * Nullable answer to append.
     */
    public void addAnswer(String answer) {
        answers.add(answer);
    }

    public void removeAnswer(int answer) {
        answers.remove(answer);
    }

    public void setAnswer(String answer, int idx) {
        answers.set(idx, answer);
    }


    public void clearAnswers() { answers.clear(); }

    public Object clone() {
        return new StoredAnswers(this);
    }


    protected void onStart() {
        super.onStart();
        index = 0;
    }


    protected Message handleRequest(PromptRequest request) throws IOException {
        TaggedString[] prompts  = request.getPrompts();

        List responses  = new ArrayList();

        for (int i  = 0 ; i  < prompts.length ; i++) {
            responses.add((String) answers.get(index));
        index++;
        }
        return new ResponseMessage((String[]) responses.toArray(new String[responses.size()]));
    }
}
