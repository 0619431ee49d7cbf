/*
 * Adapts an FtpServiceDescriptor to the ReplyInfo and TransportCallback interfaces. The name, id
 * and description getters and notify methods read and write the descriptor's host, port and key
 * alias. createReply picks a session handler from the descriptor's type, binds it into the given
 * EventContext along with data, VFS, option, login, listing and domain-bound transport handlers,
 * and returns it. notifyEvent maps a handler's class back to a type string on the descriptor,
 * which is the reverse of createReply. createReply needs a configuration because createDataConfig
 * reads it, and createDefault supplies none.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.DataConnectionConfig;
import com.elrorio.inet.ListingCommands;
import com.elrorio.inet.LoginHandler;
import com.elrorio.inet.OptionHandlerBase;
import com.elrorio.inet.VfsCommandHandler;
import com.elrorio.inet.VfsFileCommandHandler;
import com.elrorio.inet.ssl.AbstractCommandHandler;
import com.elrorio.inet.ssl.AuthTlsHandler;
import com.elrorio.inet.ssl.ProtHandler;
import com.elrorio.inet.ssl.SslSessionHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.AccountAccessHandler;
import com.elrorio.inet.mft.transport.AccountKeyHandler;
import com.elrorio.inet.mft.transport.CommandEventHandler;
import com.elrorio.inet.mft.transport.ConnectionEventHandler;
import com.elrorio.inet.mft.transport.FileTransferHandler;
import com.elrorio.inet.mft.transport.LoginEventHandler;
import com.elrorio.inet.mft.transport.PermissionHandler;
import com.elrorio.inet.mft.transport.ReplyInfo;
import com.elrorio.inet.mft.transport.TransportCallback;
import com.elrorio.inet.mft.transport.TransportEventDispatcher;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Locale;

class FtpServiceConfigurator
        implements ReplyInfo,
        TransportCallback {

    /**
     * This domain is handed to FtpServerConfig and to every transport handler created in
     * createReply. It is null when the object is built by createDefault.
     */
    private final Domain managementContext;
    private final Locale[] locales;

    private final FtpConfiguration configuration;
    private final FtpServiceDescriptor descriptor;

    /**
     * This validating factory requires all four arguments to be non-null, unlike createDefault.
     */
    public static FtpServiceConfigurator create(Domain domain, Locale[] locales, FtpConfiguration configuration, FtpServiceDescriptor descriptor) {
        Assert.notNull(domain);
        Assert.notNull(locales);
        Assert.notNull(configuration);
        Assert.notNull(descriptor);
        return new FtpServiceConfigurator(domain, locales, configuration, descriptor);
    }

    /**
     * Wraps a fresh descriptor with no domain, locales or configuration. Only the
     * descriptor-backed accessors and notify methods work without those values.
     */
    public static FtpServiceConfigurator createDefault() {
        return new FtpServiceConfigurator(null, null, null, new FtpServiceDescriptor());
    }

    private FtpServiceConfigurator(Domain domain, Locale[] locales, FtpConfiguration configuration, FtpServiceDescriptor descriptor) {
        this.managementContext = domain;
        this.locales = locales;

        // The descriptor is the only argument the constructor checks itself, since every accessor
        // delegates to it.
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        this.configuration = configuration;
    }

    public FtpServiceDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public String getName() {
        // The descriptor host doubles as the name, and notifyName writes it back.
        return descriptor.getHost();
    }

    @Override
    public void notifyName(String name) {
        descriptor.setHost(name);
    }

    @Override
    public int getId() {
        // The descriptor port doubles as the id, and notifyCode writes it back.
        return descriptor.getPort();
    }

    @Override
    public void notifyCode(int id) {
        descriptor.setPort(id);
    }

    @Override
    public String getDescription() {
        // The key alias doubles as the description. The same alias is passed to FtpServerConfig in
        // createReply.
        return descriptor.getKeyAlias();
    }

    @Override
    public void notifyMessage(String description) {
        descriptor.setKeyAlias(description);
    }

    @Override
    public AbstractCommandHandler createReply(EventContext context) {

        AbstractCommandHandler sessionHandler;

        String type = descriptor.getType();
        // A new server config is built on each call, so each reply uses the key alias current at
        // that moment.
        FtpServerConfig serverConfig = new FtpServerConfig(managementContext,
                locales,
                configuration,
                descriptor.getKeyAlias());

        // Only this first type is compared ignoring case, and the other three must match exactly.
        // A type that differs from strings[5] only in letter case still selects
        // AbstractCommandHandler, while one that differs from strings[4] in case falls through to
        // the exception. A null type matches no branch.
        if (strings[5].equalsIgnoreCase(type)) {
            sessionHandler = new AbstractCommandHandler(serverConfig);
        } else if (strings[4].equals(type)) {
            sessionHandler = new SslSessionHandler(serverConfig);
        } else if (strings[3].equals(type)) {
            sessionHandler = new AuthTlsHandler(serverConfig);
        } else if (strings[1].equals(type)) {
            sessionHandler = new ProtHandler(serverConfig);
        } else {
            // An unknown or null type is rejected before anything is bound into the context.
            // strings[2] is the message for both exceptions in this class.
            throw new IllegalArgumentException(strings[2]);
        }

        // The key class is loaded by name from strings[0] on first use and cached in
        // ClassLookup.contextKeyClass. Every later bind in this method reuses that cached class.
        context.bind(ClassLookup.contextKeyClass == null ? (ClassLookup.contextKeyClass = ClassLookup.loadClass(strings[0])) : ClassLookup.contextKeyClass, sessionHandler);
        // Data connection settings are copied from the configuration through createDataConfig.
        context.bind(ClassLookup.contextKeyClass == null ? (ClassLookup.contextKeyClass = ClassLookup.loadClass(strings[0])) : ClassLookup.contextKeyClass, createDataConfig());
        context.bind(ClassLookup.contextKeyClass == null ? (ClassLookup.contextKeyClass = ClassLookup.loadClass(strings[0])) : ClassLookup.contextKeyClass, new VfsCommandHandler());
        context.bind(ClassLookup.contextKeyClass == null ? (ClassLookup.contextKeyClass = ClassLookup.loadClass(strings[0])) : ClassLookup.contextKeyClass, new VfsFileCommandHandler());
        context.bind(ClassLookup.contextKeyClass == null ? (ClassLookup.contextKeyClass = ClassLookup.loadClass(strings[0])) : ClassLookup.contextKeyClass, new OptionHandlerBase());
        context.bind(ClassLookup.contextKeyClass == null ? (ClassLookup.contextKeyClass = ClassLookup.loadClass(strings[0])) : ClassLookup.contextKeyClass, new LoginHandler());
        context.bind(ClassLookup.contextKeyClass == null ? (ClassLookup.contextKeyClass = ClassLookup.loadClass(strings[0])) : ClassLookup.contextKeyClass, new ListingCommands());

        // From here down, each transport handler is constructed with the management domain.
        context.bind(ClassLookup.contextKeyClass == null ? (ClassLookup.contextKeyClass = ClassLookup.loadClass(strings[0])) : ClassLookup.contextKeyClass, new ConnectionEventHandler(managementContext));
        context.bind(ClassLookup.contextKeyClass == null ? (ClassLookup.contextKeyClass = ClassLookup.loadClass(strings[0])) : ClassLookup.contextKeyClass, new PermissionHandler(managementContext));
        context.bind(ClassLookup.contextKeyClass == null ? (ClassLookup.contextKeyClass = ClassLookup.loadClass(strings[0])) : ClassLookup.contextKeyClass, new CommandEventHandler(managementContext));
        context.bind(ClassLookup.contextKeyClass == null ? (ClassLookup.contextKeyClass = ClassLookup.loadClass(strings[0])) : ClassLookup.contextKeyClass, new LoginEventHandler(managementContext));
        context.bind(ClassLookup.contextKeyClass == null ? (ClassLookup.contextKeyClass = ClassLookup.loadClass(strings[0])) : ClassLookup.contextKeyClass, new FileTransferHandler(managementContext));
        context.bind(ClassLookup.contextKeyClass == null ? (ClassLookup.contextKeyClass = ClassLookup.loadClass(strings[0])) : ClassLookup.contextKeyClass, new AccountKeyHandler(managementContext));
        context.bind(ClassLookup.contextKeyClass == null ? (ClassLookup.contextKeyClass = ClassLookup.loadClass(strings[0])) : ClassLookup.contextKeyClass, new PasswordChangeHandler(managementContext));

        context.bind(ClassLookup.contextKeyClass == null ? (ClassLookup.contextKeyClass = ClassLookup.loadClass(strings[0])) : ClassLookup.contextKeyClass, new AccountAccessHandler(managementContext));

        context.bind(ClassLookup.contextKeyClass == null ? (ClassLookup.contextKeyClass = ClassLookup.loadClass(strings[0])) : ClassLookup.contextKeyClass, new TransportEventDispatcher(managementContext));
        // The returned handler is the same instance that was bound into the context first.
        return sessionHandler;
    }

    @Override
    public void notifyEvent(AbstractCommandHandler commandHandler) {

        // Matching uses exact runtime class equality, not instanceof, so a subclass of any of the
        // four handler types is rejected. Each class is loaded by name on first use and cached in
        // its ClassLookup field.
        if ((ClassLookup.configurationClass == null ? (ClassLookup.configurationClass = ClassLookup.loadClass(strings[9])) : ClassLookup.configurationClass).equals(commandHandler.getClass())) {
            descriptor.setType(strings[5]);
        } else if ((ClassLookup.handlerServerClass == null ? (ClassLookup.handlerServerClass = ClassLookup.loadClass(strings[7])) : ClassLookup.handlerServerClass).equals(commandHandler.getClass())) {
            descriptor.setType(strings[4]);
        } else if ((ClassLookup.localeHandlerClass == null ? (ClassLookup.localeHandlerClass = ClassLookup.loadClass(strings[6])) : ClassLookup.localeHandlerClass).equals(commandHandler.getClass())) {
            descriptor.setType(strings[3]);
        } else if ((ClassLookup.serverClass == null ? (ClassLookup.serverClass = ClassLookup.loadClass(strings[8])) : ClassLookup.serverClass).equals(commandHandler.getClass())) {
            descriptor.setType(strings[1]);
        } else {
            // An unrecognised class throws, and the descriptor type is left unchanged.
            throw new IllegalArgumentException(strings[2]);
        }
    }

    /**
     * Copies five values from the configuration, which must be non-null when this runs.
     */
    private DataConnectionConfig createDataConfig() {
        return new DataConnectionConfig(configuration.getRedirectionIp(),
                configuration.getPortRange(),
                configuration.getDataConnectionTimeout(),
                configuration.getReceiveBufferSize(),
                configuration.getSendBufferSize());
    }

    /**
     * Ten entries are built at class load. Index 0 names the context key class, indexes 1, 3, 4
     * and 5 are the type strings, index 2 is the error message, and indexes 6 to 9 are the handler
     * class names used by notifyEvent.
     */
    private static final String strings[] = {decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))};

    // Applies the single-character XOR step of the string table encoding.
    private static char[] decodeChars(String from) {
        char[] value = from.toCharArray();
        if (value.length == 1) {
            value[0] ^= 127;
        }
        return value;
    }

    // Decodes a string table entry with a five-byte rolling XOR key.
    private static String decodeString(char[] value) {
        for (int i = 0, length = value.length; i < length; i++) {
            char c = value[i];
            switch (i % 5) {
                // The key repeats with period five, so index 6 uses the case 1 key. XOR with the
                // same key restores the input.
                case 0: c ^= 60;                  break;
                case 1: c ^= 54;                  break;
                case 2: c ^= 90;                  break;
                case 3: c ^= 16;                  break;
                default: c = (char) (c ^ 127);    break;
            }
            value[i] = c;
        }
        return new String(value).intern();
    }
}
