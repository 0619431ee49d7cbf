package com.elrorio.inet;

import com.elrorio.util.event.PermissionException;

/**
 * Denial of a connection because the limit of concurrent connections is reached.
 */
public class ConnectionLimitException extends PermissionException {
}
