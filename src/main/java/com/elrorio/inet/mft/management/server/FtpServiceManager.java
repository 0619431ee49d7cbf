/*
 * Manages FTP service descriptors for the management server, binding itself to several event types
 * on the shared event context when constructed. It turns a stored descriptor into a running
 * PassiveTransportService, and turns a running service back into a descriptor. It also saves and
 * removes descriptors in a per-domain data store. The descriptor handlers first filter by exact
 * runtime class, using Class objects resolved by name on first use and then cached in static
 * fields. Configurations fall back to a static default, and any configuration without cipher
 * suites gets the default suites of the JVM's SSL socket factory.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.transport.PassiveTransportService;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import javax.net.ssl.SSLSocketFactory;

public class FtpServiceManager extends AbstractServiceHandler
    implements ConfigurationListEventHandler, ConfigurationEventListener, ConfigurationEventHandler, StatusEventHandler, HostPortHandler
{

    /**
     * Locale list handed to FtpServiceConfigurator.create for every service built in
     * onDescriptorRequest.
     */
    private static final Locale locales[] = {
        Locale.ENGLISH
    };
    /**
     * Default suites of the JVM's default SSLSocketFactory, set in the static initializer and
     * copied into any configuration whose cipher suite list is null.
     */
    private static final String cipherSuites[];
    /**
     * Fallback configuration used by resolveConfiguration and findConfiguration when nothing is
     * stored, and the single entry reported for configuration lists.
     */
    private static final FtpConfiguration defaultConfiguration;
    /**
     * Each of these Class fields starts null and is filled by forName the first time a handler
     * needs it, then reused; every use site repeats the null check and assignment.
     */
    static Class messageClass;
    static Class configClass;
    static Class connectEventClass;
    static Class disconnectEventClass;
    static Class statusEventClass;
    static Class listEventClass;
    static Class refreshEventClass;
    static Class descriptorClass;
    static Class ftpServiceClass;
    static Class configurationClass;
    static Class handlerClass;
    static Class localeClass;
    static Class serverClass;
    /**
     * Built at class load by passing each entry through prepare and then decode; handlers pick
     * entries by index as class names for forName, as log messages and as parts of denial texts.
     */
    private static final String strings[] = {
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))
    };

    public FtpServiceManager(EventContext context, String longName, DataFileFactory factory)
    {
        // The superclass constructor runs first, so eventContext is already set when bindEvents
        // registers this handler.
        super(context, longName, factory);
        bindEvents();
    }

    /**
     * Builds a running PassiveTransportService for a supported descriptor and sets it as the event
     * response. Unsupported descriptors return with the event untouched so other handlers can
     * answer. A failed permission check becomes a ServerFlags error, and any other Throwable is
     * logged and wrapped in a ServerException.
     */
    public synchronized void onDescriptorRequest(ExecuteEvent event)
    {
        if(!isSupported(event.getServiceDescriptor()))
            return;
        try
        {
            // The permission check runs before any configuration is resolved, so a refused caller
            // never causes a configurator or service to be created.
            checkPermission(event, messageClass != null ? messageClass : (messageClass = forName(strings[3])));
            FtpServiceDescriptor descriptor = (FtpServiceDescriptor)event.getServiceDescriptor();
            FtpConfiguration configuration = getFtpConfiguration(event);
            FtpServiceConfigurator configurator = FtpServiceConfigurator.create(event.getSession(), locales, configuration, descriptor);
            PassiveTransportService service = new PassiveTransportService(event.getSession(), configurator);
            event.setResponse(service);
        }
        catch(PermissionException e)
        {
            event.setError(new ServerFlags());
        }
        catch(Throwable e)
        {
            log.log(Level.WARNING, strings[2], e);
            event.setError(new ServerException(e));
        }
    }

    /**
     * Works in the reverse direction from onDescriptorRequest: the running service writes its
     * settings into a fresh default configurator, and the descriptor that configurator yields is
     * returned on the event.
     */
    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 event)
    {
        if(!isFtpMessage(event.getRequest()))
            return;
        PassiveTransportService service = (PassiveTransportService)event.getRequest();
        FtpServiceConfigurator configurator = FtpServiceConfigurator.createDefault();
        service.writeSettings(configurator);
        event.setServiceDescriptor(configurator.getDescriptor());
    }

    /**
     * Appends the event's descriptor to the list stored for the session's domain and marks the
     * event handled. List.add does no duplicate check, so saving an equal descriptor twice stores
     * two entries. On any failure the problem is logged, a ServerException2 is set, and setHandled
     * is never reached.
     */
    public synchronized void handleSave(ServiceCallEvent event)
    {
        if(!isSupported(event.getDescriptor()))
            return;
        try
        {
            Domain domain = event.getSession();
            // Locking the domain as well as this handler keeps a load-modify-save sequence for one
            // domain from interleaving with the removal path, which takes the same lock.
            synchronized(domain)
            {
                // The store is opened with true here but with false when removing or looking up
                // descriptors.
                ServiceDataStore store = openStore(domain, true);
                ServiceDescriptor descriptors[] = store.loadServiceDescriptors();
                if(descriptors != null)
                {
                    List list = new ArrayList(Arrays.asList(descriptors));
                    list.add(event.getDescriptor());
                    store.saveServiceDescriptors((ServiceDescriptor[])list.toArray(new ServiceDescriptor[list.size()]));
                    if(shortCircuit)
                        store.saveServiceDescriptors(new ServiceDescriptor[] {
                            event.getDescriptor()
                        });
                } else
                {
                    // With nothing stored yet, the store is written as a one-element array that
                    // holds only the new descriptor.
                    store.saveServiceDescriptors(new ServiceDescriptor[] {
                        event.getDescriptor()
                    });
                }
            }
            event.setHandled();
        }
        catch(Throwable e)
        {
            log.log(Level.WARNING, strings[1], e);
            event.setFailure(new ServerException2(e));
        }
    }

    /**
     * Removes the event's descriptor from the domain's stored list under the same domain lock as
     * handleSave. List.remove matches by equals and drops only the first equal entry. If the store
     * holds no list, the service file is deleted instead. A failure is logged and the raw
     * Throwable is set on the event.
     */
    public synchronized void onServiceEvent(ServiceFailureEvent event)
    {
        if(!isSupported(event.getDescriptor()))
            return;
        try
        {
            Domain domain = event.getSession();
            synchronized(domain)
            {
                ServiceDataStore store = openStore(domain, false);
                ServiceDescriptor descriptors[] = store.loadServiceDescriptors();
                if(descriptors != null)
                {
                    List list = new ArrayList(Arrays.asList(descriptors));
                    list.remove(event.getDescriptor());
                    store.saveServiceDescriptors((ServiceDescriptor[])list.toArray(new ServiceDescriptor[list.size()]));
                    if(shortCircuit)
                        store.getServiceFile().delete();
                } else
                {
                    store.getServiceFile().delete();
                }
            }
            event.setHandled();
        }
        catch(Throwable e)
        {
            log.log(Level.WARNING, strings[4], e);
            event.setFailure(e);
        }
    }

    /**
     * Adds descriptors read from the store for the event's server configuration to the event.
     * Unlike the other store paths, it applies no isSupported filter and takes no domain lock. Any
     * failure is set on the event rather than logged.
     */
    public synchronized void handleEvent(ServiceLookupEvent event)
    {
        boolean shortCircuit = AbstractServiceHandler.shortCircuit;
        try
        {
            ServiceDataStore store = openStore(event.getServerConfig(), false);
            ServiceDescriptor descriptors[] = store.loadServiceDescriptors();
            if(descriptors != null)
            {
                for(int i = 0; i < descriptors.length; i++)
                {
                    event.addDescriptor(descriptors[i]);
                    if(shortCircuit)
                        break;
                }

            }
        }
        catch(Throwable e)
        {
            event.setError(e);
        }
    }

    /**
     * Denies access when a running service of the cached message class already produces a
     * descriptor equal to the requested one. Each running service's descriptor is rebuilt through
     * a default configurator so that it can be compared by equals.
     */
    public synchronized void handleAccessEvent(ServiceAccessRequest request)
    {
        boolean shortCircuit = AbstractServiceHandler.shortCircuit;
        if(!isSupported(request.getDescriptor()))
            return;
        FtpServiceDescriptor descriptor = (FtpServiceDescriptor)request.getDescriptor();
        List services = request.findAllServices(messageClass != null ? messageClass : (messageClass = forName(strings[3])));
        int i = 0;
        for(int size = services.size(); i < size; i++)
        {
            PassiveTransportService service = (PassiveTransportService)services.get(i);
            FtpServiceConfigurator configurator = FtpServiceConfigurator.createDefault();
            service.writeSettings(configurator);
            if(descriptor.equals(configurator.getDescriptor()))
                request.setDenied(new PermissionException((new StringBuffer()).append(service).append(strings[5]).append(service.getContext()).append("").toString()));
            if(shortCircuit)
                break;
        }

    }

    /**
     * Always contributes the static default, whatever stored configurations exist.
     */
    public synchronized void onEvent(ConfigurationListEvent event)
    {
        event.addConfiguration(defaultConfiguration);
    }

    public synchronized void onEvent(ConfigurationsEvent event)
    {
        // Uses the configuration stored for the target, or the static default when none is found,
        // and fills in missing cipher suites before reporting it.
        FtpConfiguration configuration = (FtpConfiguration)findConfiguration(event.getTarget(), defaultConfiguration);
        if(configuration.getCipherSuites() == null)
            configuration.setCipherSuites(cipherSuites);
        event.addConfiguration(configuration);
    }

    public synchronized void onEvent(ConfigurationEvent event)
    {
        // Delegates to the inherited applyConfiguration, keyed by the FTP configuration class.
        applyConfiguration(event, configClass != null ? configClass : (configClass = forName(strings[0])));
    }

    public synchronized void handleStatusChange(ClassBatchEvent event)
    {
        // Reports the cached message class, the same class used for permission checks and service
        // lookups.
        event.addClass(messageClass != null ? messageClass : (messageClass = forName(strings[3])));
    }

    /**
     * Denies a supported descriptor whose host and port fail InetTools.verifyPort; the denial text
     * includes the host and the port.
     */
    public synchronized void handleVerifyPort(ServiceDescriptorRequest request)
    {
        if(!isSupported(request.getDescriptor()))
            return;
        FtpServiceDescriptor descriptor = (FtpServiceDescriptor)request.getDescriptor();
        if(!InetTools.verifyPort(descriptor.getHost(), descriptor.getPort(), false))
            request.setDenied(new PermissionException((new StringBuffer()).append(strings[8]).append(descriptor.getHost()).append("").append(descriptor.getPort()).append(strings[7]).toString()));
    }

    protected void bindEvents()
    {
        // Inherited bindings come first, then five further event classes are bound to this
        // handler.
        super.bindEvents();
        eventContext.bind(connectEventClass != null ? connectEventClass : (connectEventClass = forName(strings[11])), this);
        eventContext.bind(disconnectEventClass != null ? disconnectEventClass : (disconnectEventClass = forName(strings[9])), this);
        eventContext.bind(statusEventClass != null ? statusEventClass : (statusEventClass = forName(strings[13])), this);
        eventContext.bind(listEventClass != null ? listEventClass : (listEventClass = forName(strings[12])), this);
        eventContext.bind(refreshEventClass != null ? refreshEventClass : (refreshEventClass = forName(strings[10])), this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor)
    {
        // Exact class equality means a subclass of the descriptor class is not treated as
        // supported; a null descriptor throws a NullPointerException here.
        return (descriptorClass != null ? descriptorClass : (descriptorClass = forName(strings[6]))).equals(descriptor.getClass());
    }

    protected FtpConfiguration getFtpConfiguration(ExecuteEvent event)
    {
        // Resolves the configuration for the event with the static default as fallback, then makes
        // sure cipher suites are set before the configurator sees it.
        FtpConfiguration configuration = (FtpConfiguration)super.resolveConfiguration(event, configClass != null ? configClass : (configClass = forName(strings[0])), defaultConfiguration);
        if(configuration.getCipherSuites() == null)
            configuration.setCipherSuites(cipherSuites);
        return configuration;
    }

    private boolean isFtpMessage(AbstractAuthenticationModule module)
    {
        // Matches only the exact message class, not its subclasses.
        return (messageClass != null ? messageClass : (messageClass = forName(strings[3]))).equals(module.getClass());
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying the cause. A
     * missing class therefore surfaces as an Error in whichever handler first asks for it, and
     * onDescriptorRequest catches such an Error through its Throwable clause.
     */
    static Class forName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] prepare(String s)
    {
        char cs[] = s.toCharArray();
        // Only a one-character input is altered here; longer inputs pass to decode unchanged. A
        // single character is XORed with 0x43 here and then with 99 in decode, which nets to XOR
        // 0x20.
        if(cs.length == 1)
            cs[0] ^= 0x43;
        return cs;
    }

    // XORs each char with a key that repeats every five positions
    private static String decode(char cs[])
    {
        for(int i = 0; i < cs.length; i++)
        {
            int key;
            // The key depends only on the position modulo five; for example, position 7 gives 7 %
            // 5 = 2 and key 89.
            switch(i % 5)
            {
            case 0:
                key = 99;
                break;

            case 1:
                key = 70;
                break;

            case 2:
                key = 89;
                break;

            case 3:
                key = 64;
                break;

            default:
                key = 67;
                break;
            }
            cs[i] = (char)(cs[i] ^ key);
        }

        // The array is changed in place, and the result is interned so equal entries share one
        // String instance.
        return new String(cs).intern();
    }

    static 
    {
        // The cipher suites must be read before the default configuration is built, because that
        // configuration is given the same array.
        SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
        cipherSuites = factory.getDefaultCipherSuites();
        defaultConfiguration = new FtpConfiguration("", "", null, true, false, false, 0x493e0L, 60000L, true, true, cipherSuites, null, null);
    }
}
