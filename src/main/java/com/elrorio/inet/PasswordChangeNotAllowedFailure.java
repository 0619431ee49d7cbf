package com.elrorio.inet;

/**
 * The account may not change its password.
 */
public class PasswordChangeNotAllowedFailure extends EmptySessionTask {
}
