/*
 * Serves domain statistics to management sessions. The constructor binds the instance to the event
 * context. A session context event then binds it on that session and registers the message
 * assemblers. After that, each GetStatisticsMsg is answered by dispatching a StatisticsEvent for
 * the named domain and sending the result as a StatisticsMsg. The descriptor handlers convert
 * between a statistics service descriptor and an AuditStatisticsHandler, matching on Class objects
 * resolved lazily from the strings table and cached in static fields.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.audit.AuditStatisticsHandler;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg$Handler;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg$Assembler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class StatisticsManagementService extends AbstractServiceHandler implements SessionEventHandler, GetStatisticsMsg$Handler {

	/**
	 * A single static array of assemblers, registered on each session in handle(ContextEvent2).
	 */
	protected static final ManagerMsgAssembler assemblers[];
	static Class auditClass;
	static Class descriptorClass;
	static Class connectionClass;
	static Class eventClass;
	/**
	 * Built once at class initialization by the two decode steps. By use, entries 1 to 4 are class
	 * names, and entries 0 and 5 are message texts.
	 */
	private static final String strings[] = {
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
	};

	static {
		assemblers = (new ManagerMsgAssembler[]{
				new GetStatisticsMsg$Assembler(), new StatisticsMsg$Assembler()
		});
	}

	public StatisticsManagementService(EventContext context, String descriptorFile, DataFileFactory factory) {
		super(context, descriptorFile, factory);
		// The instance is bound once, at construction, after the superclass constructor has run.
		bindEvents();
	}

	public synchronized void onDescriptorRequest(ExecuteEvent e) {
		// Only descriptors whose exact class equals descriptorClass are handled; for any other,
		// the event is returned with no response or error set.
		if (!isSupported(e.getServiceDescriptor())) {
			return;
		}
		try {
			// Permission is checked against auditClass before the handler is created, so a denied
			// session gets no AuditStatisticsHandler.
			checkPermission(e, auditClass == null ? (auditClass = loadClass(strings[1])) : auditClass);
			e.setResponse(new AuditStatisticsHandler(e.getSession()));
		} catch (final PermissionException ex) {
			// A permission failure is reported as a ServerFlags error without logging; any other
			// failure is logged at WARNING and wrapped in ServerException.
			ServerFlags sf = new ServerFlags();
			e.setError(sf);
		} catch (final Throwable th) {
			log.log(Level.WARNING, strings[0], th);
			e.setError(new ServerException(th));
		}
	}

	public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 n) {
		// Only a request whose exact class equals auditClass gets a new
		// StatisticsServiceDescriptor, and nothing from the request is copied into it.
		if (!isMessageSupported(n.getRequest())) {
			return;
		}
		StatisticsServiceDescriptor serviceDescriptor = new StatisticsServiceDescriptor();
		n.setServiceDescriptor(serviceDescriptor);
	}

	public synchronized void handleAccessEvent(ServiceAccessRequest e) {
		// Hands the denial check to the superclass with both the descriptor class and the handler
		// class.
		checkDenied(e, descriptorClass == null ? (descriptorClass = loadClass(strings[3])) : descriptorClass,
				auditClass == null ? (auditClass = loadClass(strings[1])) : auditClass);
	}

	public void handle(ContextEvent2 n) {
		SessionContext sessionContext = n.getClient();
		// Binds this instance on the client session under connectionClass, then registers the
		// shared assemblers on that session.
		sessionContext.bind(connectionClass == null ? (connectionClass = loadClass(strings[2])) : connectionClass, this);
		registerAssemblers(sessionContext, assemblers);
	}

	public synchronized void handle(GetStatisticsMsg getStatisticsMsg) {
		try {
			Domain domain = findDescriptor(getStatisticsMsg.getDomainName());
			StatisticsEvent event = new StatisticsEvent(domain).dispatch();
			// The reply carries the request's connection and id.
			new StatisticsMsg(getStatisticsMsg.getConnection(), getStatisticsMsg.getId(), event.getStatistics()).send();
		} catch (final ServiceException sve) {
			sendEmptyError(getStatisticsMsg.getConnection(), getStatisticsMsg.getId());
			return;
		} catch (final Exception e) {
			sendError(getStatisticsMsg.getConnection(), getStatisticsMsg.getId(), strings[5], e);
			return;
		} finally {
			// The message is marked handled on every path, including failures.
			getStatisticsMsg.setHandled();
		}
	}

	protected void bindEvents() {
		super.bindEvents();
		// Adds a binding for eventClass on top of the bindings made by the superclass.
		eventContext.bind(eventClass == null ? (eventClass = loadClass(strings[4])) : eventClass, this);
	}

	protected boolean isSupported(ServiceDescriptor n) {
		// Exact class comparison, so subclasses of descriptorClass are not treated as supported.
		return (descriptorClass == null ? (descriptorClass = loadClass(strings[3])) : descriptorClass).equals(n.getClass());
	}

	private boolean isMessageSupported(AbstractAuthenticationModule dms) {
		return (auditClass == null ? (auditClass = loadClass(strings[1])) : auditClass).equals(dms.getClass());
	}

	/**
	 * A missing class surfaces as NoClassDefFoundError, rethrown without a checked-exception
	 * declaration.
	 */
	static Class loadClass(String n) {
		try {
			try {
				return Class.forName(n);
			} catch (ClassNotFoundException cnfe) {
				throw (new NoClassDefFoundError()).initCause(cnfe);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// single-character strings get an extra XOR before the keyed pass in decodeString
	private static char[] decodeChars(String s) {
		char buffer[] = s.toCharArray();
		if (buffer.length == 1) {
			int i = 0;
			buffer[i] ^= 0x7b;
		}
		return buffer;
	}

	/**
	 * Each char is XORed in place with the key char for i % 5, and the result is interned.
	 */
	private static String decodeString(char buffer[]) {
		int i = 0;
		int mapperFlag;
		for (int mapperFlagAtt = buffer.length; i < (mapperFlag = mapperFlagAtt); i++) {
			char ac[] = buffer;
			int j = i;
			char c = buffer[i];
			char c1;
			switch (i % 5) {
				case 0: // '\0'
					c1 = '`';
					break;

				case 1: // '\001'
					c1 = '\025';
					break;

				case 2: // '\002'
					c1 = '9';
					break;

				case 3: // '\003'
					c1 = '\025';
					break;

				default:
					c1 = '{';
					break;
			}

			ac[j] = (char) (c ^ c1);
		}

		return (new String(buffer)).intern();
	}

	/**
	 * Always ends in a throw from unsafecast; the return type only serves the throw rethrow(e)
	 * form.
	 */
	private static RuntimeException rethrow(Throwable throwable) {
		return StatisticsManagementService.<RuntimeException>unsafecast(throwable);
	}

	private static <T extends Throwable> T unsafecast(Throwable v) throws T {
		throw (T) v;
	}
}
