/*
 * Event that asks handlers to create a Resource for a descriptor. accept casts each handler it
 * receives to the nested Handler interface and passes this request to it. A handler answers by
 * calling setResource or setError, and either call marks the event handled. After iterateHandlers,
 * fire throws if no answer came or if an error was recorded; otherwise it returns itself, so the
 * caller can chain getResource. The nested CreationException is a separate type from the one in
 * the regex package.
 */
package com.elrorio.util.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class CreateResourceRequest extends Event {

    private final ResourceDescriptor descriptor;

    private Resource resource;

    private CreationException error;
	/**
	 * Message for the exception that fire throws when no handler answered; it is built once, at
	 * class load, by the two helpers at the bottom.
	 */
	private static final String creationErrorMessage = CreateResourceRequest.xorDecodeToString(toXoredChars(""));
    public CreateResourceRequest(EventContext context, ResourceDescriptor descriptor) {
        super(context);

        Assert.notNull(descriptor);

        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        Assert.notNull(resource);

        this.resource = resource;

        // Marks the request as answered so fire does not report it as unhandled; a setError on the
        // same request still makes fire throw, because fire checks error after handled.
        setHandled();
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Requires a non-null error and, like setResource, marks the request handled.
     */
    public void setError(CreationException error) {
        Assert.notNull(error);

        this.error = error;

        setHandled();
    }

    public CreateResourceRequest fire() throws CreationException {
        iterateHandlers();

        // handled comes from Event; within this class, only setResource and setError call
        // setHandled.
        if (!handled) {
            throw new CreationException(creationErrorMessage);
        }

        // A recorded error wins over a resource set on the same request, because the error is
        // checked before returning.
        if (error != null) {
            throw error;
        }

        return this;
    }

    /**
     * Any handler reached here must implement the nested Handler; another type causes
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(CreateResourceRequest request);
    }

    public static class CreationException extends Exception {

        public CreationException() {
        }

        public CreationException(String message) {
            super(message);
        }

        public CreationException(Throwable cause) {
            super(cause);
        }

        public CreationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Converts a string to characters, XOR-ing the first one when the string is shorter than two characters.
     *
     * @param in input characters
     * @return xor processed ones
     */
    private static char[] toXoredChars(String in) {
        // toCharArray returns a fresh array, so the in-place XOR below leaves the input string
        // unchanged.
        char[] chars = in.toCharArray();
        if (chars.length == 1) chars[0] ^= 86;
        return chars;
    }

    /**
     * Decodes characters by XOR with a repeating five-value key.
     * The result string is interned.
     *
     * @param in pre-xored in
     * @return decoded string
     */
    private static String xorDecodeToString(char[] in) {
        char[] buf = in;
        // The key position cycles with i % 5: indexes 0, 5 and 10 use the first value, indexes 1,
        // 6 and 11 use the second, and so on; buf is the caller's array, so it is changed in
        // place.
        for (int i = 0, n = buf.length; i < n; i++) {
            buf[i] ^= (i % 5) == 0 ? 124 :
                    (i % 5) == 1 ? 21 :
                            (i % 5) == 2 ? 39 :
                                    (i % 5) == 3 ? 54 : 86;
        }
        return new String(buf).intern();
    }
}
