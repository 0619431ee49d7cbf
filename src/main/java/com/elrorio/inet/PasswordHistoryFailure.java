package com.elrorio.inet;

/**
 * The new password repeats one of the account's former passwords.
 */
public class PasswordHistoryFailure extends IntHolder {

    public PasswordHistoryFailure(int code) {
        super(code);
    }
}
