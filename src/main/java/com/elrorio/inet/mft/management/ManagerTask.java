/*
 * Base for management tasks that each send one request to the server and check the single reply. A
 * subclass's execute calls createConnection to get a session from a SessionEvent, then
 * registerAssemblers to install its message assemblers on that session. It then calls send, which
 * transmits the message, dispatches a ResponseEvent2 for the reply and validates it with
 * checkResponse. onError stores the failure that getError and isSuccessful report.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ResponseEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.client.SessionEvent;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public abstract class ManagerTask extends AbstractTask {

	protected final EventContext context;
	/**
	 * Null while no failure has been recorded since the last onStart.
	 */
	protected Throwable error;
	/**
	 * Static, so every subclass shares the class loaded on the first send.
	 */
	static Class responseClass; // caching for Class.forName()
	/**
	 * When true, registerAssemblers installs only the first assembler of the array it is given.
	 */
	public static boolean singleAssembler;
	public static boolean flag;

	/**
	 * Built once at class load. Index 0 is the message key for a failed connection or a missing
	 * reply, index 1 is the class name that send expects, and index 2 is the key for a reply of
	 * the wrong type.
	 */
	private static final String[] encodedStrings = new String[] {
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare(""))};

	protected ManagerTask(EventContext context) {
		Assert.notNull(context);
		this.context = context;
	}

	public EventContext getContext() {
		return context;
	}

	public Throwable getError() {
		return error;
	}

	/**
	 * Also true before any run, since error starts out null.
	 */
	public boolean isSuccessful() {
		return error == null;
	}

	protected void onStart() {
		error = null;
	}

	protected void onError(Throwable error) {
		this.error = error;
	}

	protected SessionContext createConnection() throws Exception {
		try {
			return new SessionEvent(context).dispatch().getSession();
		} catch (HandleException error) {
			// A failed session dispatch surfaces as an IOException with a localized message from
			// the context's resources.
			throw new IOException(new StringResource(context, encodedStrings[0]).toString());
		}
	}

	/**
	 * Each assembler is stored twice as a session option: once keyed by its message type boxed as
	 * an Integer, and once keyed by its message class.
	 */
	protected void registerAssemblers(SessionContext session, ManagerMsgAssembler[] assemblers) throws Exception {
		for (int i = 0; i < assemblers.length; i++) {
			ManagerMsgAssembler assembler = assemblers[i];
			Integer type = new Integer(assembler.getMessageType());
			session.setOption(type, assembler);
			session.setOption(assembler.getMessageClass(), assembler);
			if (singleAssembler) return;
		}
	}

	protected ManagerMsg send(ManagerMsg msg) throws Exception {
		return sendAndAwait(msg, responseClass == null ? (responseClass = loadClass(encodedStrings[1])) : responseClass);
	}

	protected ManagerMsg sendAndAwait(ManagerMsg msg, Class clazz) throws Exception {
		SessionContext session = msg.getSession();
		// Holding the session lock across the send and the reply dispatch keeps other callers of
		// this method on the same session from interleaving their request-reply pairs.
		synchronized (session) {
			msg.send();
			ManagerMsg response = (ManagerMsg)new ResponseEvent2(session).dispatch().getResponse();
			checkResponse(response, clazz);
			return response;
		}
	}

	protected void checkResponse(ManagerMsg response, Class clazz) throws Exception {
		if (response == null) throw new Exception(new StringResource(context, encodedStrings[0]).toString());
		// An exact class match is required; a subclass of the expected type falls through to the
		// checks below.
		if (response.getClass() == clazz) return;
		if (response instanceof ErrorMsg) {
			ErrorMsg error = (ErrorMsg)response;
			// The error code selects the resource text, which is then formatted with the server's
			// message.
			String s = new StringResource(context, error.getCode()).toString(error.getMessage());
			throw new Exception(s);
		}
		throw new Exception(new StringResource(context, encodedStrings[2]).toString());
	}

	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			// Converts the checked exception into an Error that keeps the original as its cause,
			// so callers need not declare it.
			NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(e);
			throw error;
		}
	}

	/**
	 * Only a one-character input is altered, by an XOR on its single char; inputs of any other
	 * length pass through unchanged.
	 */
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		int i = chars.length;
		if (i == 1) chars[0] ^= 110;
		return chars;
	}

	/**
	 * XORs every character in place with a key that cycles through five values by position, then
	 * returns the interned string.
	 */
	private static String decode(char[] chars) {
		int i = chars.length;
		char[] buffer = chars;
		for (int j = 0; i > j; j++) {
			char c = buffer[j];
			buffer[j] = (char) (c ^ (j % 5 == 0 ? 'O' : (j % 5 == 1 ? 30 : (j % 5 == 2 ? 'u' : (j % 5 == 3 ? 'S' : 110)))));
		}
		return new String(buffer).intern();
	}

}
