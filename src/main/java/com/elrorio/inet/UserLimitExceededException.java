package com.elrorio.inet;

import com.elrorio.util.event.PermissionException;

/**
 * Denial of a login because the licensed number of users is reached.
 */
public class UserLimitExceededException extends PermissionException {
}
