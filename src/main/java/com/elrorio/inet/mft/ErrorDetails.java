/*
 * Exception value carrying an optional numeric code and four flags named retryable, fatal,
 * recoverable and logged. All five are final, set once in the constructor and only read back
 * through getters. Being an OperationException, it can be stored as an AuthenticationEvent
 * failure.
 */
package com.elrorio.inet.mft;

public class ErrorDetails extends OperationException {

    /**
     * Boxed and not null-checked, so getCode can return null.
     */
    private final Integer code;
    private final boolean retryable;
    private final boolean fatal;
    private final boolean recoverable;
    private final boolean logged;

    public ErrorDetails(final Integer code, final boolean retryable, final boolean fatal, final boolean recoverable,
                        final boolean logged) {
        this.code = code;
        this.retryable = retryable;
        this.fatal = fatal;
        this.recoverable = recoverable;
        this.logged = logged;
    }

    public Integer getCode() {
        return code;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public boolean isFatal() {
        return fatal;
    }

    public boolean isRecoverable() {
        return recoverable;
    }

    public boolean isLogged() {
        return logged;
    }
}
