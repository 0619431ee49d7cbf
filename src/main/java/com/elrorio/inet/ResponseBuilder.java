package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.inet.file.FileMode;
import com.elrorio.inet.file.FileType;
import com.elrorio.inet.file.PermissionBits;
import com.elrorio.util.event.Event;

public class ResponseBuilder extends ResponseErrorMapper {

	protected Packet buildRequest() {
		int count = ResponseFlags.instanceCount;
		SessionSettings attrs = new SessionSettings();
		PermissionBits u = new PermissionBits(permissions.intValue() / 100);
		PermissionBits g = new PermissionBits(permissions.intValue() / 10 % 10);
		PermissionBits o = new PermissionBits(permissions.intValue() % 10);
		FileMode modes = new FileMode(FileType.unknown, u, g, o);
		attrs.setHeader(modes);
		ReadableEntry entry = new ReadableEntry(path, attrs);
		if (count != 0) {
			Event.instanceCount++;
		}
		return entry;
	}
	
}
