package com.elrorio.inet;

import com.elrorio.util.event.PermissionException;

/**
 * Exception indicating that permission was denied.
 */
public class PermissionDeniedException2 extends PermissionException {
}
