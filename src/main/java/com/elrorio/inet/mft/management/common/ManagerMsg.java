/*
 * Base class for management protocol messages, delivered as handler events on a session. Each
 * message carries an id fixed at construction, which MessageChannel writes after the type byte.
 * getId(session) gets a fresh id by firing a GetIdRequest. send dispatches the message inside a
 * ResultEvent4 and drops any HandleException.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.ResultEvent4;
import com.elrorio.inet.SessionContext;
import com.elrorio.util.event.HandleException;

public abstract class ManagerMsg extends HandlerEvent {

	protected static final int MAX_RAW_DATA_SIZE = 100;

	public static boolean enabled = false;

	public static boolean breakLoops;

	public static boolean flag;

	protected final long id;

	public static long getId(SessionContext session) {
		return new GetIdRequest(session).fire().getId();
	}

	/**
	 * Caps how many raw bytes a parameter string shows: 250 gives 100, while 40 stays 40.
	 */
	protected static int adjustSize(int readonlyDataSize) {
		return readonlyDataSize < MAX_RAW_DATA_SIZE ? readonlyDataSize : MAX_RAW_DATA_SIZE;
	}

	protected ManagerMsg(SessionContext session, long id) {
		super(session);
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void send() {
		try {
			new ResultEvent4(getSession(), this).dispatch();
		} catch (HandleException e) {
			// IGNORED
		}
	}

}
