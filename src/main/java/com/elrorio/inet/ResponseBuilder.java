/*
 * Builds a ReadableEntry for name whose mode comes from the decimal digits of code, with the file
 * type left unknown. For example, code 754 gives owner 7, group 5 and other 4.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.inet.file.FileMode;
import com.elrorio.inet.file.FileType;
import com.elrorio.inet.file.PermissionBits;
import com.elrorio.util.event.Event;

public class ResponseBuilder extends ResponseErrorMapper {

	protected Packet buildRequest() {
		int count = buildCount;
		SessionSettings attrs = new SessionSettings();
		PermissionBits u = new PermissionBits(code.intValue() / 100);
		PermissionBits g = new PermissionBits(code.intValue() / 10 % 10);
		PermissionBits o = new PermissionBits(code.intValue() % 10);
		FileMode modes = new FileMode(FileType.unknown, u, g, o);
		attrs.setExtra(modes);
		ReadableEntry entry = new ReadableEntry(name, attrs);
		if (count != 0) {
			Event.instanceCount++;
		}
		return entry;
	}
	
}
