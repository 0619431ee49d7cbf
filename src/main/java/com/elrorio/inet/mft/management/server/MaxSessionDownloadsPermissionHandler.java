package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.RequestCountGuard;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxSessionDownloadsPermissionHandler extends AbstractServiceHandler implements
		ServiceClassEventHandler {

	static Class securityPermissionClass;
	static Class serviceDescriptorClass;
	static Class eventHandlerBindingClass;
	private static final String[] logMessages = new String[4];

	static {
		logMessages[0] = decodeString(decodeChars(""));
		logMessages[1] = decodeString(decodeChars(""));
		logMessages[2] = decodeString(decodeChars(""));
		logMessages[3] = decodeString(decodeChars(""));
	}

	public MaxSessionDownloadsPermissionHandler(EventContext context, String serviceName,
			DataFileFactory descriptorFactory) {
		super(context, serviceName, descriptorFactory);
		bindEvents();
	}

	public synchronized void onDescriptorRequest(ExecuteEvent executeEvent) {
		if (!isSupported(executeEvent.getServiceDescriptor())) {
			return;
		}
		try {
			Class permissionClass = securityPermissionClass;
			if (securityPermissionClass == null) {
				permissionClass = securityPermissionClass = truncateMessage(logMessages[1]);
			}
			checkPermission(executeEvent, permissionClass);
			MaxSessionDownloadsServiceDescriptor descriptor = (MaxSessionDownloadsServiceDescriptor) executeEvent
					.getServiceDescriptor();
			executeEvent.setResponse(new RequestCountGuard(executeEvent.getSession(), descriptor
					.getValue()));
		} catch (PermissionException exception) {
			executeEvent.setError(new ServerFlags());
		} catch (Throwable cause) {
			log.log(Level.WARNING, logMessages[3], cause);
			executeEvent.setError(new ServerException(cause));
		}
	}

	public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 descriptorEvent) {
		if (!acceptsSecurity(descriptorEvent.getRequest())) {
			return;
		}
		RequestCountGuard guard = (RequestCountGuard) descriptorEvent.getRequest();
		descriptorEvent.setServiceDescriptor(new MaxSessionDownloadsServiceDescriptor(guard
				.getLimit()));
	}

	public synchronized void handleAccessEvent(ServiceAccessRequest accessEvent) {
		Class descriptorClass = serviceDescriptorClass;
		if (serviceDescriptorClass == null) {
			descriptorClass = serviceDescriptorClass = truncateMessage(logMessages[2]);
		}
		Class permissionClass = securityPermissionClass;
		if (securityPermissionClass == null) {
			permissionClass = securityPermissionClass = truncateMessage(logMessages[1]);
		}
		checkDenied(accessEvent, descriptorClass, permissionClass);
	}

	public synchronized void onServiceClassEvent(ClassCollectionEvent classListing) {
		Class permissionClass = securityPermissionClass;
		if (securityPermissionClass == null) {
			permissionClass = securityPermissionClass = truncateMessage(logMessages[1]);
		}
		classListing.addClass(permissionClass);
	}

	protected void bindEvents() {
		super.bindEvents();
		Class bindingClass = eventHandlerBindingClass;
		if (eventHandlerBindingClass == null) {
			bindingClass = eventHandlerBindingClass = truncateMessage(logMessages[0]);
		}
		eventContext.bind(bindingClass, this);
	}

	protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
		Class descriptorClass = serviceDescriptorClass;
		if (serviceDescriptorClass == null) {
			descriptorClass = serviceDescriptorClass = truncateMessage(logMessages[2]);
		}
		return descriptorClass.equals(serviceDescriptor.getClass());
	}

	private boolean acceptsSecurity(AbstractAuthenticationModule securityModule) {
		Class permissionClass = securityPermissionClass;
		if (securityPermissionClass == null) {
			permissionClass = securityPermissionClass = truncateMessage(logMessages[1]);
		}
		return permissionClass.equals(securityModule.getClass());
	}

	static Class truncateMessage(String className) {
		try {
			try {
				return Class.forName(className);
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		}
		catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private static char[] decodeChars(String s) {
		char[] ac = s.toCharArray();
		if (ac.length == 1) {
			ac[0] = (char) (ac[0] ^ 'o');
		}
		return ac;
	}

	private static String decodeString(char[] c) {
		c = c;
		for (int i = 0; i < (c = c).length; i++) {
			c[i] = (char) (c[i] ^ "=Z5Eo".charAt(i % "=Z5Eo".length()));
		}
		return new String(c).intern();
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

}
