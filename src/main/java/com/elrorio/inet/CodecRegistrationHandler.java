package com.elrorio.inet;

/**
 * Handles the registration of the codecs for a client.
 */
public class CodecRegistrationHandler extends AbstractCodecHandler
{
    private final static BodyCodec HANDLERS[] = {
            new BlockCodec(), new ArrayPayloadCodec(), new Codec22()
    };

    static Class cachedClass;

    private static final String lookupStrings[] = {
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))
    };


    private static char[] xorChars(String value0) {
        char[] value = value0.toCharArray();
        if (value.length == 1) {
            value[0] ^= 0x3d;
        }
        return value;
    }

    private static String decodeString(char[] value) {
        for (int i = 0, _bound = value.length; i < _bound; i++) {
            value[i] ^= (char) i % 5 == 0 ? 113 : (char) i % 5 == 1 ? 107 :
                    (char) i % 5 == 2 ? 65 : (char) i % 5 == 3 ? 110 : 61;
            _bound = value.length;
        }
        return new String(value).intern();
    }

    /**
     * Binds this handler to the client of the event and
     * registers the codecs with it.
     *
     * @param e The event.
     */
    public void handle(ContextEvent2 e)
    {
        SessionContext client = e.getClient();
        client.bind(cachedClass == null ? (cachedClass = loadClass(lookupStrings[0])) : cachedClass, this);
        registerAll(client, HANDLERS);
    }

    /**
     * Sends back an ACK.
     *
     * @param client    The client to send back to.
     * @param messageId The id of the message to ACK.
     */
    protected void sendAck(SessionContext client, long messageId)
    {
        new EncryptedPayload2(client, messageId, 1, "", "").send();
    }

    /**
     * Sends back a NACK.
     *
     * @param client    The client to send back to.
     * @param messageId The id of the message to NACK.
     */
    protected void sendNack(SessionContext client, long messageId)
    {
        new EncryptedPayload2(client, messageId, 4, lookupStrings[2], lookupStrings[1]).send();
    }

    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable _ex) {
            throw rethrowUnchecked(_ex);
        }
    }
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
            throw (T) throwable;
        }
}
