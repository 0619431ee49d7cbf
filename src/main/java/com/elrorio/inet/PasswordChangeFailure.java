package com.elrorio.inet;

/**
 * Reason why a password change was refused.
 */
public class PasswordChangeFailure extends BaseCommand {
}
