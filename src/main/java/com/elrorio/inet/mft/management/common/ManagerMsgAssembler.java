/*
 * Converts one message class to and from its wire form: a type number that MessageChannel writes
 * before the id, and the payload bytes after the id.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.SessionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ManagerMsgAssembler {

	int getMessageType();

	Class getMessageClass();

	void store(ManagerMsg msg, OutputStream os) throws IOException;

	ManagerMsg restore(SessionContext session, long id, InputStream is) throws IOException;

}
