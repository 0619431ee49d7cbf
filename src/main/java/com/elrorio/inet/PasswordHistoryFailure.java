package com.elrorio.inet;

/**
 * The new password repeats one of the account's former passwords.
 */
public class PasswordHistoryFailure extends PasswordChangeFailure {

    private final int code;

    public PasswordHistoryFailure(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
