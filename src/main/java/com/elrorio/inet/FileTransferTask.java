package com.elrorio.inet;

import com.elrorio.inet.hostkey.Credentials;
import com.elrorio.util.task.AbstractTask;

/**
 * Task wrapper that forwards most of its state (context, name, result, status, description and
 * length) to a SequenceCommand delegate. When the task starts, onStart rebuilds the delegate's
 * item list from the Credentials context, and execute then runs the delegate. An error caught by
 * the task's own lifecycle is kept in failure and reported ahead of any delegate error. clone goes
 * through the copy constructor, which copies via SequenceCommand's own copy constructor.
 */
public class FileTransferTask extends AbstractTask implements Job {

    /**
     * Holds all forwarded state; this class keeps only failure itself.
     */
    private final SequenceCommand delegate;
    /**
     * Set by onError. It is not passed to the copy constructor, so clones start without it.
     */
    protected Throwable failure;

    private static final String ATTRIBUTE_NAME = decodeChars(toMaskedChars(""));

    public FileTransferTask() {
        delegate = new SequenceCommand();
    }

    public FileTransferTask(FileTransferTask fileTransferTask) {
        delegate = new SequenceCommand(fileTransferTask.delegate);
    }

    public Credentials getContext() {
        return delegate.getContext();
    }

    public void setContext(Credentials context) {
        delegate.setContext(context);
    }

    public String getName2() {
        return delegate.getName2();
    }

    public void setName(String name) {
        delegate.setName(name);
    }

    public SecureConnection getResult() {
        return delegate.getResult();
    }

    public void setResult(SecureConnection result) {
        delegate.setResult(result);
    }

    public boolean isRunning() {
        return delegate.isRunning();
    }

    public boolean isDone2() {
        return delegate.isDone2();
    }

    public String getDescription() {
        return delegate.getDescription();
    }

    public long getLength() {
        // Length is stored in the delegate as its delay value, and setLength writes the same
        // field.
        return delegate.getDelay();
    }

    public void setLength(long length) {
        delegate.setDelay(length);
    }

    public Object clone() {
        return new FileTransferTask(this);
    }

    public boolean isDone() {
        return delegate.isDone();
    }

    public void cancel() {
        delegate.cancel();
    }

    public Throwable getError() {
        // A lifecycle failure wins over the delegate's error.
        return failure != null ? failure : delegate.getError();
    }

    protected void onStart() {
        // Clearing first stops items from piling up if the task is started more than once.
        delegate.clearItems();
        // The context must be set before start; a null context throws here.
        if (getContext().getKeyPair() != null) {
            // With both a key pair and a password, the signed request is queued ahead of the
            // password steps.
            delegate.addItem(new SignedRequestTask());
        }
        if (getContext().getPassword() != null) {
            delegate.addItem(new AuthenticateCommand());
            // The prompt answers are queued right after AuthenticateCommand and supply the
            // password under ATTRIBUTE_NAME.
            PromptAnswers answers = new PromptAnswers();
            answers.addAnswer(ATTRIBUTE_NAME, getContext().getPassword());
            delegate.addItem(answers);
        }
    }

    protected void onError(Throwable throwable) {
        // Stored for getError rather than rethrown.
        this.failure = throwable;
    }

    protected void execute() {
        delegate.run();
    }

    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= ':';
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 123;
                    break;
                case 1:
                    mask = 77;
                    break;
                case 2:
                    mask = 114;
                    break;
                case 3:
                    mask = 59;
                    break;
                default:
                    mask = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
