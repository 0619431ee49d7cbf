/*
 * Builds the server-side protocol handler chain for one service from a Domain, an
 * SftpConfiguration and four name-to-factory maps. It also exposes the SftpServiceDescriptor
 * through the reply-info getters and notify methods. createReply makes a ConnectionHandshake,
 * binds the domain event handlers to the given context, and attaches a HandlerRegistry3. That
 * registry holds the host key, the negotiated algorithm lists, the signature handlers, and an
 * authentication handler picked by the descriptor's authentication type, which nests the session,
 * channel and transport layers. notifyEvent walks the same structure back to set the descriptor's
 * authentication type from the handler class it finds.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.AuthHandlerBase;
import com.elrorio.inet.ConnectionListener2;
import com.elrorio.inet.ConnectionHandshake;
import com.elrorio.inet.DsaSignatureHandler;
import com.elrorio.inet.HandlerRegistry2;
import com.elrorio.inet.KeyExchangeHandler;
import com.elrorio.inet.KeyPairAuthenticator;
import com.elrorio.inet.MessageBinderFactory;
import com.elrorio.inet.ProtocolRegistry;
import com.elrorio.inet.RequestHandler4;
import com.elrorio.inet.RsaSignatureHandler;
import com.elrorio.inet.HandlerRegistry3;
import com.elrorio.inet.SessionEventContext;
import com.elrorio.inet.SessionHandler4;
import com.elrorio.inet.SessionManager;
import com.elrorio.inet.VersionInfo;
import com.elrorio.inet.CommandEventHandler3;
import com.elrorio.inet.AuthEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.KeyStoreAccessor;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.transport.AccountAccessHandler;
import com.elrorio.inet.mft.transport.AccountKeyHandler;
import com.elrorio.inet.mft.transport.CommandEventHandler;
import com.elrorio.inet.mft.transport.ConnectionEventHandler;
import com.elrorio.inet.mft.transport.ExtendedCommandEventHandler;
import com.elrorio.inet.mft.transport.ExtendedReplyInfo;
import com.elrorio.inet.mft.transport.ExtendedTransportCallback;
import com.elrorio.inet.mft.transport.FileTransferHandler;
import com.elrorio.inet.mft.transport.LoginEventHandler;
import com.elrorio.inet.mft.transport.PermissionHandler;
import com.elrorio.inet.mft.transport.TransportEventDispatcher;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Final with a private constructor, so instances come only from create or createBlank.
 */
final class SftpServerSession
    implements ExtendedReplyInfo, ExtendedTransportCallback
{
    private final Domain serverContext;
    private final SftpConfiguration configuration;
    private final SftpServiceDescriptor descriptor;
    /**
     * Each map is keyed by an algorithm name as listed in the configuration. When read, values are
     * cast to ServiceBinding, ConnectionSettings, ServiceDescriptorHolder and
     * TransferAuthorization, in that order of maps.
     */
    private final Map kexFactories;
    private final Map cipherFactories;
    private final Map macFactories;
    private final Map compressionFactories;
    /**
     * Name table built once at class load. Entries 0, 1 and 13 name the handler, service and
     * component types held in TypeCache. Entries 3, 5, 6 and 7 are the authentication type values,
     * 4 the error message, and 8 the key for the auth handler. Entries 2 and 9 are the session and
     * channel registration keys, 10 the signature handler argument, and 11 and 12 the non-RSA and
     * RSA host key types.
     */
    private static final String[] strings = {decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars(""))};

    public static SftpServerSession create(Domain serverContext, SftpConfiguration configuration, SftpServiceDescriptor descriptor,
                                           Map kexFactories, Map cipherFactories, Map macFactories, Map compressionFactories)
    {
        // create rejects null for all seven arguments; createBlank skips these checks.
        Assert.notNull(serverContext);
        Assert.notNull(configuration);
        Assert.notNull(descriptor);
        Assert.notNull(kexFactories);
        Assert.notNull(cipherFactories);
        Assert.notNull(macFactories);
        Assert.notNull(compressionFactories);

        return new SftpServerSession(serverContext, configuration, descriptor, kexFactories, cipherFactories, macFactories, compressionFactories);
    }

    public static SftpServerSession createBlank()
    {
        // Only the descriptor accessors and notify methods can be used here, because createReply,
        // getCode and getStatus read the configuration, which is null.
        return new SftpServerSession(null, null, new SftpServiceDescriptor(), null, null, null, null);
    }

    private SftpServerSession(Domain serverContext, SftpConfiguration configuration, SftpServiceDescriptor descriptor,
                              Map kexFactories, Map cipherFactories, Map macFactories, Map compressionFactories)
    {
        this.serverContext = serverContext;
        this.configuration = configuration;
        this.descriptor = descriptor;
        this.kexFactories = kexFactories;
        this.cipherFactories = cipherFactories;
        this.macFactories = macFactories;
        this.compressionFactories = compressionFactories;
    }

    public SftpServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    /**
     * Name, id and description map onto the descriptor's host, port and key alias; the three
     * notify methods write the same fields.
     */
    public String getName()
    {
        return descriptor.getHost();
    }

    public void notifyName(String name)
    {
        descriptor.setHost(name);
    }

    public int getId()
    {
        return descriptor.getPort();
    }

    public void notifyCode(int code)
    {
        descriptor.setPort(code);
    }

    public String getDescription()
    {
        return descriptor.getKeyAlias();
    }

    public void notifyMessage(String message)
    {
        descriptor.setKeyAlias(message);
    }

    public ConnectionHandshake createReply(EventContext context)
    {
        // The handshake is built from the configured connection timeout, startup banner and
        // software version.
        ConnectionHandshake handshake = new ConnectionHandshake(
            configuration.getConnectionTimeout(),
            configuration.getStartupBanner(),
            new VersionInfo(2, 0, configuration.getSoftwareVersion(), null)
        );

        // Each bind uses the handler type from TypeCache, loading it from strings[0] on first use.
        // The handshake itself is bound to the context along with eight domain event handlers that
        // share serverContext.
        context.bind(TypeCache.handlerType == null ? (TypeCache.handlerType = TypeCache.load(strings[0])) : TypeCache.handlerType, handshake);
        context.bind(TypeCache.handlerType == null ? (TypeCache.handlerType = TypeCache.load(strings[0])) : TypeCache.handlerType, new ConnectionEventHandler(serverContext));
        context.bind(TypeCache.handlerType == null ? (TypeCache.handlerType = TypeCache.load(strings[0])) : TypeCache.handlerType, new ExtendedCommandEventHandler(serverContext));
        context.bind(TypeCache.handlerType == null ? (TypeCache.handlerType = TypeCache.load(strings[0])) : TypeCache.handlerType, new PermissionHandler(serverContext));
        context.bind(TypeCache.handlerType == null ? (TypeCache.handlerType = TypeCache.load(strings[0])) : TypeCache.handlerType, new CommandEventHandler(serverContext));
        context.bind(TypeCache.handlerType == null ? (TypeCache.handlerType = TypeCache.load(strings[0])) : TypeCache.handlerType, new LoginEventHandler(serverContext));
        context.bind(TypeCache.handlerType == null ? (TypeCache.handlerType = TypeCache.load(strings[0])) : TypeCache.handlerType, new AccountKeyHandler(serverContext));
        context.bind(TypeCache.handlerType == null ? (TypeCache.handlerType = TypeCache.load(strings[0])) : TypeCache.handlerType, new PasswordChangeHandler(serverContext));
        context.bind(TypeCache.handlerType == null ? (TypeCache.handlerType = TypeCache.load(strings[0])) : TypeCache.handlerType, new AccountAccessHandler(serverContext));

        // The whole negotiation chain is attached to the handshake under the service type from
        // strings[1], the same key notifyEvent reads back.
        handshake.bind(TypeCache.serviceType == null ? (TypeCache.serviceType = TypeCache.load(strings[1])) : TypeCache.serviceType, buildServerHandlers());

        return handshake;
    }

    /**
     * Recovers the authentication type from a handshake built by createReply. The first
     * HandlerRegistry3 under the service type decides: its handler under strings[8] is matched
     * against the four authentication classes in the same order as buildAuthHandler, and the
     * matching strings entry is stored in the descriptor.
     */
    public void notifyEvent(ConnectionHandshake handshake)
    {
        List handlers = handshake.getHandlers(TypeCache.serviceType == null ? (TypeCache.serviceType = TypeCache.load(strings[1])) : TypeCache.serviceType);
        // A handshake with nothing under the service type leaves the descriptor unchanged.
        if (handlers == null)
        {
            return;
        }

        for (int i = 0, n = handlers.size(); i < n; i++)
        {
            Object handler = handlers.get(i);
            // Non-registry entries are skipped; the first registry found ends the method, either
            // by setting a type or by throwing.
            if (handler instanceof HandlerRegistry3)
            {
                HandlerRegistry3 listener = (HandlerRegistry3) handler;
                // Anything other than an AuthHandlerBase registered under that key makes this cast
                // throw ClassCastException.
                AuthHandlerBase authHandler = (AuthHandlerBase) listener.getHandler(strings[8]);

                if (authHandler instanceof CommandEventHandler3)
                {
                    descriptor.setAuthenticationType(strings[6]);
                    return;
                }

                if (authHandler instanceof RequestHandler4)
                {
                    descriptor.setAuthenticationType(strings[5]);
                    return;
                }

                if (authHandler instanceof AuthEventHandler)
                {
                    descriptor.setAuthenticationType(strings[3]);
                    return;
                }

                if (authHandler instanceof KeyExchangeHandler)
                {
                    descriptor.setAuthenticationType(strings[7]);
                    return;
                }

                // A handler of any other class, or null when nothing is registered, raises a
                // RuntimeException with the message in strings[4].
                throw new RuntimeException(strings[4]);
            }
        }
    }

    /**
     * getCode and getStatus report the configured receive and send buffer sizes.
     */
    public Integer getCode()
    {
        return configuration.getReceiveBufferSize();
    }

    public Integer getStatus()
    {
        return configuration.getSendBufferSize();
    }

    /**
     * Registers the host key, then the key exchange, cipher, MAC and compression lists, then the
     * RSA and DSA signature handlers, and last the authentication handler that carries the rest of
     * the chain.
     */
    private HandlerRegistry3 buildServerHandlers()
    {
        HandlerRegistry3 serverSessionListener = new HandlerRegistry3();

        addHostKeys(serverSessionListener);
        addKexes(serverSessionListener);
        addCiphers(serverSessionListener);
        addMacs(serverSessionListener);
        addCompressions(serverSessionListener);

        serverSessionListener.bind(TypeCache.handlerType == null ? (TypeCache.handlerType = TypeCache.load(strings[0])) : TypeCache.handlerType, new RsaSignatureHandler(strings[10]));
        serverSessionListener.bind(TypeCache.handlerType == null ? (TypeCache.handlerType = TypeCache.load(strings[0])) : TypeCache.handlerType, new DsaSignatureHandler(strings[10]));
        // notifyEvent later looks the auth handler up under this same strings[8] key.
        serverSessionListener.register(strings[8], buildAuthHandler());
        return serverSessionListener;
    }

    /**
     * Compares the descriptor's type with strings 6, 5, 3 and 7 in turn and builds the matching
     * handler with the configured auth banner. A fresh session chain is registered on it under
     * strings[2]. For example, a type equal to strings[5] yields a RequestHandler4.
     */
    private ConnectionListener2 buildAuthHandler()
    {
        AuthHandlerBase authHandler;

        String authBanner = configuration.getAuthBanner();
        String authType = descriptor.getAuthenticationType();

        // equals is called on the table entry, so a null authentication type matches none of the
        // four and reaches the exception below.
        if (strings[6].equals(authType))
        {
            authHandler = new CommandEventHandler3(authBanner);
            authHandler.register(strings[2], buildSessionHandler());
            return authHandler;
        }

        if (strings[5].equals(authType))
        {
            authHandler = new RequestHandler4(authBanner);
            authHandler.register(strings[2], buildSessionHandler());
            return authHandler;
        }

        if (strings[3].equals(authType))
        {
            authHandler = new AuthEventHandler(authBanner);
            authHandler.register(strings[2], buildSessionHandler());
            return authHandler;
        }

        if (strings[7].equals(authType))
        {
            authHandler = new KeyExchangeHandler(authBanner);
            authHandler.register(strings[2], buildSessionHandler());
            return authHandler;
        }

        // Any unrecognised or null type fails here with the same message that notifyEvent uses.
        throw new RuntimeException(strings[4]);
    }

    /**
     * The session handler gets one listener, the channel manager, which in turn registers the
     * transport context under strings[9].
     */
    private ConnectionListener2 buildSessionHandler()
    {
        SessionHandler4 sessionHandler = new SessionHandler4();
        sessionHandler.addListener(buildChannelHandler());
        return sessionHandler;
    }

    private ConnectionListener2 buildChannelHandler()
    {
        SessionManager channelHandler = new SessionManager();
        channelHandler.register(strings[9], buildTransportHandler());
        return channelHandler;
    }

    private ConnectionListener2 buildTransportHandler()
    {
        // Transport context for the channel: three handler-type bindings that share serverContext,
        // and three component-type bindings from static factories.
        SessionEventContext context = new SessionEventContext();

        // Same CommandEventHandler class as the one bound in createReply, here a separate instance
        // for the transport context.
        context.bind(TypeCache.handlerType == null ? (TypeCache.handlerType = TypeCache.load(strings[0])) : TypeCache.handlerType, new com.elrorio.inet.mft.transport.CommandEventHandler(serverContext));
        context.bind(TypeCache.handlerType == null ? (TypeCache.handlerType = TypeCache.load(strings[0])) : TypeCache.handlerType, new TransportEventDispatcher(serverContext));
        context.bind(TypeCache.handlerType == null ? (TypeCache.handlerType = TypeCache.load(strings[0])) : TypeCache.handlerType, new FileTransferHandler(serverContext));
        // Each factory call builds its own registry or binder for this context.
        context.bind(TypeCache.componentType == null ? (TypeCache.componentType = TypeCache.load(strings[13])) : TypeCache.componentType, HandlerRegistry2.createRegistry());
        context.bind(TypeCache.componentType == null ? (TypeCache.componentType = TypeCache.load(strings[13])) : TypeCache.componentType, ProtocolRegistry.createRegistry());
        context.bind(TypeCache.componentType == null ? (TypeCache.componentType = TypeCache.load(strings[13])) : TypeCache.componentType, MessageBinderFactory.createBinder());

        return context;
    }

    private void addHostKeys(HandlerRegistry3 serverSessionListener)
    {
        // Loads the key pair stored under the descriptor's key alias, which getDescription
        // returns, from the domain's key store.
        KeyStoreAccessor accessor = new KeyStoreAccessor(serverContext, getDescription());
        KeyPair keyPair = accessor.fire().getKeyPair();

        // Any public key that is not RSA is registered under strings[11]; for example a DSA key
        // lands there, while an RSA key uses strings[12].
        boolean isRsa = keyPair.getPublic() instanceof RSAPublicKey;
        String keyType = (isRsa) ? strings[12] : strings[11];
        serverSessionListener.addSessionHandler(keyType, new KeyPairAuthenticator(keyPair));
    }

    private void addKexes(HandlerRegistry3 serverSessionListener)
    {
        // Only configured names that also have a factory are registered, and the advertised list
        // keeps configuration order. For example, configured [a, b, c] with factories for a and c
        // registers both and advertises [a, c].
        String[] reservedKexes = configuration.getSupportedKexes();
        List supportedKexes = new ArrayList();

        for (int i = 0; i < reservedKexes.length; i++)
        {
            String keyExchangeType = reservedKexes[i];
            ServiceBinding keyExchangeFactory = (ServiceBinding) kexFactories.get(keyExchangeType);

            if (keyExchangeFactory != null)
            {
                serverSessionListener.addAuthHandler(keyExchangeType, keyExchangeFactory.getTarget());
                supportedKexes.add(keyExchangeType);
            }
        }

        String[] s = (String[]) supportedKexes.toArray(new String[supportedKexes.size()]);
        // The list is set after the loop, so an empty array is set when no configured name has a
        // factory.
        serverSessionListener.setAuthHandlers(s);
    }

    /**
     * Same filter as addKexes for ciphers, registering ConnectionSettings.getConnection values as
     * transfer handlers.
     */
    private void addCiphers(HandlerRegistry3 serverSessionListener)
    {
        String[] reservedCiphers = configuration.getSupportedCiphers();
        List supportedCiphers = new ArrayList();

        for (int i = 0; i < reservedCiphers.length; i++)
        {
            String cipherType = reservedCiphers[i];
            ConnectionSettings cipherFactory = (ConnectionSettings) cipherFactories.get(cipherType);

            if (cipherFactory != null)
            {
                serverSessionListener.addTransferHandler(cipherType, cipherFactory.getConnection());
                supportedCiphers.add(cipherType);
            }
        }

        String[] s = (String[]) supportedCiphers.toArray(new String[supportedCiphers.size()]);
        serverSessionListener.setTransferHandlers(s);
    }

    /**
     * Same filter for MACs, registering ServiceDescriptorHolder.getDescriptor values as crypto
     * handlers.
     */
    private void addMacs(HandlerRegistry3 serverSessionListener)
    {
        String[] reservedMacs = configuration.getSupportedMacs();
        List supportedMacs = new ArrayList();

        for (int i = 0; i < reservedMacs.length; i++)
        {
            String macType = reservedMacs[i];
            ServiceDescriptorHolder macFactory = (ServiceDescriptorHolder) macFactories.get(macType);

            if (macFactory != null)
            {
                serverSessionListener.addCryptoHandler(macType, macFactory.getDescriptor());
                supportedMacs.add(macType);
            }
        }

        String[] s = (String[]) supportedMacs.toArray(new String[supportedMacs.size()]);
        serverSessionListener.setCryptoHandlers(s);
    }

    /**
     * Same filter for compressions, registering TransferAuthorization.getCompression values as
     * event handlers.
     */
    private void addCompressions(HandlerRegistry3 serverSessionListener)
    {
        String[] reservedCompressions = configuration.getSupportedCompressions();
        List supportedCompressions = new ArrayList();

        for (int i = 0; i < reservedCompressions.length; i++)
        {
            String compressionsType = reservedCompressions[i];
            TransferAuthorization compressionFactory = (TransferAuthorization) compressionFactories.get(compressionsType);

            if (compressionFactory != null)
            {
                serverSessionListener.addEventHandler(compressionsType, compressionFactory.getCompression());
                supportedCompressions.add(compressionsType);
            }
        }

        String[] s = (String[]) supportedCompressions.toArray(new String[supportedCompressions.size()]);
        serverSessionListener.setEventHandlers(s);
    }

    /**
     * XORs each character in place with one of five fixed keys chosen by index mod 5 and returns
     * the interned string, so the argument array is overwritten.
     */
    private static String decryptString(final char[] toCharArray) {
        char[] array = toCharArray;
        int length = array.length;
        int n = 0;
        while (true) {
            final char[] array2 = array;
            final int n2 = n;
            if (length <= n2) {
                break;
            }
            int key;
            switch (n % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 12;
                    break;
            }
            array2[n2] ^= key;
            ++n;
        }
        return new String(array).intern();
    }
    
    /**
     * A one-character input is first XORed with decryptString's index-4 key, so that character
     * ends up XORed twice.
     */
    private static char[] toKeyChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final int n = 0;
            charArray[n] ^= 0xc;
        }
        return charArray;
    }
}
