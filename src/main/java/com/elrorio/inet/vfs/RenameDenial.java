package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

public class RenameDenial extends PermissionException {
}
