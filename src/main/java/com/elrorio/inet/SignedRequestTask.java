/*
 * Runs a two-round public key authentication over the inherited stream and connection. execute
 * sends an AuthRequest carrying a false flag, the key algorithm name and the encoded public key,
 * and requires a PublicKeyBlock in reply. It then sends the same fields with a true flag plus a
 * signature made with the private key. onStart registers message type 60 with the class named by
 * strings[1].
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Task that sends a key-based request and then a signed one.
 */
public class SignedRequestTask extends AbstractSessionTask
{

    public static final String protocolName;
    private static final String charsetName;
    /**
     * Class for message type 60, shared by all task instances and resolved on the first onStart.
     */
    static Class handlerClass;
    private static final String[] strings;

    static
    {
        charsetName = decodeString(decodeChars(""));
        protocolName = decodeString(decodeChars(""));
        strings = new String[]
        {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        };
    }

    public SignedRequestTask()
    {

    }

    /**
     * Creates task as a clone of the one specified.
     *
     * @param task source task
     */
    public SignedRequestTask(SignedRequestTask task)
    {
        super(task);
    }

    /** Returns a copy of this task. */
    public Object clone()
    {
        return new SignedRequestTask(this);
    }


    protected void onStart()
    {
        super.onStart();

        stream.registerMessageType(60,
                handlerClass == null ? (handlerClass = loadClass(strings[1])) : handlerClass);
    }

    protected void execute() throws Exception
    {
        Message message = buildAuthRequest();
        stream.send(message);

        Message response = readResponse();

        // A reply that is not a PublicKeyBlock, including null, ends execute with
        // ChainedIOException before the signed request is built.
        checkResponseType(response);

        Message request = buildFinalRequest();
        stream.send(request);


        response = readResponse();

        // Both replies come from readResponse, but only this second one is passed to
        // checkResponse.
        checkResponse(response);
    }

    private Message buildAuthRequest() throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // FALSE here versus TRUE in buildFinalRequest, plus the trailing signature block there,
        // are the only differences between the two payloads.
        BooleanField2.FALSE.write(baos);
        KeyAlgorithm engine = newKeyContext();
        ByteBlock.writeRawBytes(engine.getName().getBytes(charsetName), baos);
        ByteBlock.writeRawBytes(engine.encodePublicKey(connection.getKeyPair().getPublic()), baos);
        return new AuthRequest(connection.getUsername(), host, protocolName, baos.toByteArray());
    }

    private Message buildFinalRequest() throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BooleanField2.TRUE.write(baos);
        KeyAlgorithm engine = newKeyContext();
        ByteBlock.writeRawBytes(engine.getName().getBytes(charsetName), baos);
        ByteBlock.writeRawBytes(engine.encodePublicKey(connection.getKeyPair().getPublic()), baos);
        ByteBlock.writeRawBytes(buildSignedPayload(), baos);
        return new AuthRequest(connection.getUsername(), host, protocolName, baos.toByteArray());
    }

    /**
     * Creates a new registry and engine on each call, looked up by the public key's getAlgorithm()
     * name. A failed lookup propagates as WrappedException.
     */
    private KeyAlgorithm newKeyContext() throws WrappedException
    {
        AlgorithmRegistry registry = new AlgorithmRegistry();
        return registry.createFromAlias(connection.getKeyPair().getPublic().getAlgorithm());
    }

    /**
     * The field order here fixes the bytes that get signed: session id, the byte 50, user name,
     * host, protocolName, a true flag, algorithm name and public key.
     */
    private byte[] buildSignedPayload() throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteBlock.writeRawBytes(stream.getSessionId(), baos);
        UnsignedByte.writeUnsigned(50, baos);
        ByteBlock.writeRawBytes(connection.getUsername().getBytes(charsetName), baos);
        ByteBlock.writeRawBytes(host.getBytes(charsetName), baos);
        ByteBlock.writeRawBytes(protocolName.getBytes(charsetName), baos);
        BooleanField2.writeFlag(true, baos);
        KeyAlgorithm engine = newKeyContext();
        ByteBlock.writeRawBytes(engine.getName().getBytes(charsetName), baos);
        ByteBlock.writeRawBytes(engine.encodePublicKey(connection.getKeyPair().getPublic()), baos);
        // Only the signature bytes are returned, so the signed blob itself is never sent.
        return engine.sign(baos.toByteArray(), connection.getKeyPair().getPrivate());
    }

    private void checkResponseType(Message response) throws ChainedIOException
    {
        if (!(response instanceof PublicKeyBlock))
        {
            // The message text is strings[0] followed by the reply's string form.
            throw new ChainedIOException(strings[0] + response);
        }
    }

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e)
        {
            // Turns ClassNotFoundException into an unchecked NoClassDefFoundError with it as the
            // cause, so static lookups need no checked handling.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String s)
    {
        char[] ac = s.toCharArray();
        if (ac.length == 1)
        {
            ac[0] = (char) (ac[0] ^ 46);
        }
        return ac;
    }

    /**
     * Each character is XORed in place with a key chosen by its index modulo 5. The static block
     * runs this once for every constant.
     */
    private static String decodeString(char[] ac)
    {
        char[] ac1 = ac;
        int i = ac1.length;
        for (int j = 0; j < i; j++)
        {
            ac1[j] = (char) (ac1[j] ^ switch (j % 5) {
                case 0 -> 58;
                case 1 -> 99;
                case 2 -> 116;
                case 3 -> 16;
                default -> 46;
            });
        }

        return (new String(ac1)).intern();
    }

}
