/*
 * Carries a request to run a service descriptor to each DescriptorRequestHandler, together with
 * its session, its configurations and a remote flag. A handler answers with setResponse or
 * setError. execute then either returns the event, so the caller can read getResponse, or throws.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ExecuteEvent extends Event {
    private final Domain session;
    private final ServiceDescriptor serviceDescriptor;
    private final Configuration[] configurations;
    private final boolean remote;
    private AbstractAuthenticationModule response;
    private ServerException error;
    public static int instanceCount = 0;
    private static final String messagePrefix = decodeString(decodeChars(""));

    public ExecuteEvent(EventContext eventContext, Domain session, ServiceDescriptor serviceDescriptor, Configuration[] configurations, boolean remote) {
        super(eventContext);
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;
        Assert.notNull(configurations);
        this.configurations = configurations;
        this.remote = remote;
    }

    public Domain getSession() {
        return session;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    /**
     * Delegates the search to ObjectFinder, using a class-equality criterion over the
     * configuration array.
     */
    public Configuration getConfiguration(Class clazz) {
        return (Configuration) (new ObjectFinder(new ClassEqualityCriterion(clazz))).find(configurations);
    }

    public boolean isRemote() {
        return remote;
    }

    public AbstractAuthenticationModule getResponse() {
        return response;
    }

    public void setResponse(AbstractAuthenticationModule response) {
        Assert.notNull(response);
        this.response = response;
        setHandled();
    }

    /**
     * Like setResponse, this marks the event handled. If a handler sets both, execute throws the
     * error and the response is ignored.
     */
    public void setError(ServerException error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    public ExecuteEvent execute() throws ServerException {
        iterateHandlers();
        // No handler claimed the event. The message is the decoded prefix followed by the
        // descriptor's toString.
        if (!handled) {
            throw new ServerException(messagePrefix + serviceDescriptor);
        }
        if (error != null) {
            // Rethrows the stored instance, so its stack trace points to where the handler created
            // it, not to execute.
            throw error;
        } else {
            return this;
        }
    }

    /**
     * A handler of any type other than DescriptorRequestHandler fails here with
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DescriptorRequestHandler) handler).onDescriptorRequest(this);
    }

    /**
     * A one-character literal gets an extra XOR with 0x7e here. Longer literals pass through
     * unchanged, and decodeString then XORs every position.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    // Reverses the XOR masking of the obfuscated string constants
    private static String decodeString(char[] chars) {
        // The key is picked by index modulo 5. For example, index 5 gives 5 % 5 = 0 and uses 62,
        // and index 9 gives 4 and uses 126.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
