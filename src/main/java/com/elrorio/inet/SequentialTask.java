package com.elrorio.inet;

public class SequentialTask extends DelayedItemSequence {
    public SequentialTask() {
    }

    public SequentialTask(SequentialTask sequentialtask) {
        super(sequentialtask);
    }

    public Object clone() {
        return new SequentialTask(this);
    }

    protected void execute() throws Exception {
        int i = items.size();

        for (int j = 0; j < i; j++) {
            // pause runs only between items: three items get two pauses, none before the first and
            // none after the last.
            if (j > 0) {
                pause();
            }

            runItem((Job) items.get(j));
        }

    }
}
