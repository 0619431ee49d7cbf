package com.elrorio.inet;

/**
 * The current password given with a password change is wrong.
 */
public class InvalidCurrentPasswordFailure extends DefaultService {
}
