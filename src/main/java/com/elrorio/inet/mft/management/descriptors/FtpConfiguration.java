/*
 * Holds the settings of an FTP server: welcome message, redirection IP, passive port range, SSL
 * shutdown and client-authentication flags, command and data timeouts, PASV and bounce blocking
 * flags, cipher suites and socket buffer sizes. An instance can be built from a map keyed by the
 * public string constants, from explicit values, by copying another instance, or empty. Every
 * constructor that sets values routes them through the setters, so the setter checks apply however
 * the object is made. Each key constant is computed once in a static initializer by passing a
 * literal through toCharBuffer and then decode.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.PortRange;
import com.elrorio.util.Assert;

import java.util.Map;

public final class FtpConfiguration implements Configuration {

    /**
     * Map key the map constructor uses for the welcome message; the mapped value is cast to
     * String, so a value of another type throws ClassCastException.
     */
    public static final String WELCOME_MSG;
    static {
        WELCOME_MSG = decode(toCharBuffer(""));
    }

    public static final String REDIRECTION_IP;
    static {
        REDIRECTION_IP = decode(toCharBuffer(""));
    }

    /**
     * Map key for the port range; its value must be a PortRange instance for the cast in the map
     * constructor to succeed.
     */
    public static final String PORT_RANGE;
    static {
        PORT_RANGE = decode(toCharBuffer(""));
    }

    public static final String SHUTDOWN_SSL;
    static {
        SHUTDOWN_SSL = decode(toCharBuffer(""));
    }

    public static final String NEED_CLIENT_AUTH;
    static {
        NEED_CLIENT_AUTH = decode(toCharBuffer(""));
    }

    public static final String NEED_CLIENT_AUTH_DATA;
    static {
        NEED_CLIENT_AUTH_DATA = decode(toCharBuffer(""));
    }

    /**
     * Map key for the command timeout; its value is cast to Long, so a map holding an Integer here
     * throws ClassCastException.
     */
    public static final String CONNECTION_TIMEOUT;
    static {
        CONNECTION_TIMEOUT = decode(toCharBuffer(""));
    }

    public static final String DATA_CONNECTION_TIMEOUT;
    static {
        DATA_CONNECTION_TIMEOUT = decode(toCharBuffer(""));
    }

    public static final String BLOCK_PASV_ATTACK;
    static {
        BLOCK_PASV_ATTACK = decode(toCharBuffer(""));
    }

    public static final String BLOCK_BOUNCE_ATTACK;
    static {
        BLOCK_BOUNCE_ATTACK = decode(toCharBuffer(""));
    }

    private String welcomeMessage;

    private String redirectionIp;

    private PortRange portRange;

    private boolean shutdownSsl;

    private boolean commandNeedClientAuth;

    private boolean dataNeedClientAuth;

    private long commandConnectionTimeout;

    private long dataConnectionTimeout;

    private boolean blockPasvAttack;

    private boolean blockBounceAttack;

    /**
     * Stored and returned by reference with no copy, so later changes to the caller's array show
     * through this object.
     */
    private String[] cipherSuites;

    /**
     * Boxed so it can stay null; the default and map constructors leave both buffer sizes null,
     * and neither setter checks the value.
     */
    private Integer receiveBufferSize;

    private Integer sendBufferSize;

    /**
     * Message handed to Assert by both timeout setters.
     */
    private static final String assertMessage =
            decode(toCharBuffer(""));

    /**
     * Constructs a new instance.
     *
     * @param parameters a map specifying the parameters.
     */
    public FtpConfiguration(Map parameters)
    {
        // With no map, every field keeps its Java default: null strings, null port range, false
        // flags, zero timeouts.
        if (parameters == null)
        {
            return;
        }

        // A key that is absent or mapped to null leaves its field at the default. Cipher suites
        // and buffer sizes are never read from the map, so they stay null on this path.
        String welcomeMessage = (String)parameters.get(WELCOME_MSG);
        if (welcomeMessage != null)
        {
            setWelcomeMessage(welcomeMessage);
        }
        String redirectionIp = (String)parameters.get(REDIRECTION_IP);
        if (redirectionIp != null)
        {
            setRedirectionIp(redirectionIp);
        }
        PortRange range = (PortRange)parameters.get(PORT_RANGE);
        if (range != null)
        {
            setPortRange(range);
        }
        Boolean shutdownSsl = (Boolean)parameters.get(SHUTDOWN_SSL);
        if (shutdownSsl != null)
        {
            setShutdownSsl(shutdownSsl.booleanValue());
        }
        Boolean commandNeedClientAuth = (Boolean)parameters.get(NEED_CLIENT_AUTH);
        if (commandNeedClientAuth != null)
        {
            setCommandNeedClientAuth(commandNeedClientAuth.booleanValue());
        }
        Boolean dataNeedClientAuth = (Boolean)parameters.get(NEED_CLIENT_AUTH_DATA);
        if (dataNeedClientAuth != null)
        {
            setDataNeedClientAuth(dataNeedClientAuth.booleanValue());
        }
        Long timeout = (Long)parameters.get(CONNECTION_TIMEOUT);
        if (timeout != null)
        {
            setCommandConnectionTimeout(timeout.longValue());
        }
        // Reuses the same Long variable; the data timeout key also needs a Long value.
        timeout = (Long)parameters.get(DATA_CONNECTION_TIMEOUT);
        if (timeout != null)
        {
            setDataConnectionTimeout(timeout.longValue());
        }
        Boolean blockPASV = (Boolean)parameters.get(BLOCK_PASV_ATTACK);
        if (blockPASV != null)
        {
            setBlockPasvAttack(blockPASV.booleanValue());
        }
        // Despite its name, this value sets the bounce-attack flag.
        Boolean blockPORT = (Boolean)parameters.get(BLOCK_BOUNCE_ATTACK);
        if (blockPORT != null)
        {
            setBlockBounceAttack(blockPORT.booleanValue());
        }
    }

    /**
     * Constructs a new instance.
     *
     * @param welcomeMessage The welcome message.
     * @param redirectionIp the IP to be redirected to.
     * @param portRange a port range for FTP.
     * @param shutdownSsl the SSL shutdown flag.
     * @param clientAuth true if command channel client auth is necessary.
     * @param dataClientAuth true if data channel client auth is necessary.
     * @param cmdTimeout command connection timeout.
     * @param dataTimeout data connection timeout.
     * @param blockPasv true if the PASV attack is blocked.
     * @param blockBounce true if the bounce attack is blocked.
     * @param cipherSuites cipher suite names.
     * @param recvBufferSize configured receive buffer size.
     * @param sendBufferSize configured send buffer size.
     */
    public FtpConfiguration(String welcomeMessage, String redirectionIp, PortRange portRange,
        boolean shutdownSsl, boolean clientAuth, boolean dataClientAuth,
        long cmdTimeout, long dataTimeout, boolean blockPasv, boolean blockBounce,
        String cipherSuites[], Integer recvBufferSize, Integer sendBufferSize)
    {
        // Setters run in this order, so the string checks on the first two values and the timeout
        // checks run before the later fields are assigned.
        setWelcomeMessage(welcomeMessage);
        setRedirectionIp(redirectionIp);
        setPortRange(portRange);
        setShutdownSsl(shutdownSsl);
        setCommandNeedClientAuth(clientAuth);
        setDataNeedClientAuth(dataClientAuth);
        setCommandConnectionTimeout(cmdTimeout);
        setDataConnectionTimeout(dataTimeout);
        setBlockPasvAttack(blockPasv);
        setBlockBounceAttack(blockBounce);
        setCipherSuites(cipherSuites);
        setReceiveBufferSize(recvBufferSize);
        setSendBufferSize(sendBufferSize);
    }

    /**
     * Constructs a new instance.
     *
     * @param config other instance to copy properties from.
     */
    public FtpConfiguration(FtpConfiguration config)
    {
        // The string getters substitute an empty string for an unset value, so copying an instance
        // without a welcome message or redirection IP still hands non-null values to the setters.
        // The port range and cipher suite array are shared with the source, not copied. A null
        // config throws NullPointerException.
        this(config.getWelcomeMessage(), config.getRedirectionIp(),
             config.getPortRange(), config.getShutdownSsl(), config.getCommandNeedClientAuth(),
             config.getDataNeedClientAuth(), config.getCommandConnectionTimeout(),
             config.getDataConnectionTimeout(), config.getBlockPasvAttack(),
             config.getBlockBounceAttack(), config.getCipherSuites(),
             config.getReceiveBufferSize(), config.getSendBufferSize());
    }

    /**
     * Leaves every field at its Java default, which the string getters report as empty strings.
     */
    public FtpConfiguration()
    {
    }

    public String getWelcomeMessage()
    {
        // Callers never get null here, even before the setter has been called.
        return welcomeMessage != null ? welcomeMessage : "";
    }

    public void setWelcomeMessage(String welcomeMessage)
    {
        Assert.notNull(welcomeMessage);
        this.welcomeMessage = welcomeMessage;
    }

    public String getRedirectionIp()
    {
        return redirectionIp != null ? redirectionIp : "";
    }

    public void setRedirectionIp(String redirectionIp)
    {
        Assert.notNull(redirectionIp);
        this.redirectionIp = redirectionIp;
    }

    public PortRange getPortRange()
    {
        // May return null, because the setter accepts null and the default constructor never sets
        // it.
        return portRange;
    }

    public void setPortRange(PortRange portRange)
    {
        this.portRange = portRange;
    }

    public boolean getShutdownSsl()
    {
        return shutdownSsl;
    }

    public void setShutdownSsl(boolean shutdownSsl)
    {
        this.shutdownSsl = shutdownSsl;
    }

    public boolean getCommandNeedClientAuth()
    {
        return commandNeedClientAuth;
    }

    public void setCommandNeedClientAuth(boolean clientAuth)
    {
        commandNeedClientAuth = clientAuth;
    }

    public boolean getDataNeedClientAuth()
    {
        return dataNeedClientAuth;
    }

    public void setDataNeedClientAuth(boolean dataClientAuth)
    {
        dataNeedClientAuth = dataClientAuth;
    }

    public long getCommandConnectionTimeout()
    {
        return commandConnectionTimeout;
    }

    public void setCommandConnectionTimeout(long commandConnectionTimeout)
    {
        // The lower bound is 0 itself, so a timeout of 0 meets the bound while -1 falls below it.
        Assert.greaterOrEqual(commandConnectionTimeout, 0L, assertMessage);
        this.commandConnectionTimeout = commandConnectionTimeout;
    }

    public long getDataConnectionTimeout()
    {
        return dataConnectionTimeout;
    }

    public void setDataConnectionTimeout(long dataConnectionTimeout)
    {
        Assert.greaterOrEqual(dataConnectionTimeout, 0L, assertMessage);
        this.dataConnectionTimeout = dataConnectionTimeout;
    }

    public boolean getBlockPasvAttack()
    {
        return blockPasvAttack;
    }

    public void setBlockPasvAttack(boolean blockPasvAttack)
    {
        this.blockPasvAttack = blockPasvAttack;
    }

    public boolean getBlockBounceAttack()
    {
        return blockBounceAttack;
    }

    public void setBlockBounceAttack(boolean blockPortAttack)
    {
        // The parameter name differs, but the value is stored as the bounce-attack flag.
        this.blockBounceAttack = blockPortAttack;
    }

    public String[] getCipherSuites()
    {
        // Returns the internal array itself, which may be null.
        return cipherSuites;
    }

    public void setCipherSuites(String[] cipherSuites)
    {
        this.cipherSuites = cipherSuites;
    }

    public Integer getReceiveBufferSize()
    {
        return receiveBufferSize;
    }

    public void setReceiveBufferSize(Integer bufferSize)
    {
        receiveBufferSize = bufferSize;
    }

    public Integer getSendBufferSize()
    {
        return sendBufferSize;
    }

    public void setSendBufferSize(Integer bufferSize)
    {
        sendBufferSize = bufferSize;
    }


    /**
     * Copies the string into a new char array that decode then changes in place. A one-character
     * input gets an extra XOR with 13 here, and decode then XORs it again with 'x' at index 0.
     */
    private static char[] toCharBuffer(String other) {
        char[] selfInput = other.toCharArray();
        if (selfInput.length == 1) {
            char[] buffer = selfInput;
            buffer[0] = (char)(buffer[0] ^ 13);
        }
        return selfInput;
    }

    // XORs each character in place with a five-value repeating key.
    private static String decode(char[] charToDecode) {
        int length = charToDecode.length;
        char[] decoded = charToDecode;
        for (int index = 0; index < length; index++) {
            char[] currentChar = decoded;
            int pos = index;
            // The key cycles by index modulo 5: index 0 uses 'x', 1 uses 20, 2 uses 127, 3 uses
            // '9' and 4 uses 13. For example, index 7 gives 7 % 5 = 2, so it uses 127.
            currentChar[pos] = (char) (currentChar[pos] ^ (index % 5 != 0 ? index % 5 != 1 ? index % 5 != 2 ? index % 5 != 3 ? 13 : '9' : 127 : 20 : 'x'));
        }
        // Interning returns the canonical instance, so equal results from separate calls are the
        // same object.
        return new String(decoded).intern();
    }
}
