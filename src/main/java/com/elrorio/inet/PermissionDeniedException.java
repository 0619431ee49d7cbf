package com.elrorio.inet;

import com.elrorio.util.event.PermissionException;

public class PermissionDeniedException extends PermissionException {
}
