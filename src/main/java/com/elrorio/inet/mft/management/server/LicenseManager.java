/*
 * Enforces license limits for the server. At construction it fires a LicenseEvent to settle the
 * license and dispatches a LicenseCheckEvent to obtain the ClassListProvider that answers every
 * later permission question. It then binds itself to event types on the shared context and on the
 * FrontController's context. Permission, access and limit handlers consult that provider together
 * with the license expiration date, a usage figure dispatched as a LongValueEvent and, for users,
 * a running connection count. Client sessions can ask for the license with GetLicenseMsg and get a
 * LicenseMsg in reply.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ReplyListener;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.UserLimitExceededException;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg$Handler;
import com.elrorio.inet.mft.management.messages.LicenseMsg;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.util.NetworkInterfaceInfo;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;

public class LicenseManager extends ManagerRequestHandler
    implements ServiceStatusEventHandler, SessionEventHandler, GetLicenseMsg$Handler, PermissionCheckEventHandler, AccessEventHandler, ConfigEventHandler, ServerRequestHandler, ReplyListener, com.elrorio.inet.mft.transport.events.UserConnectEvent.Handler, com.elrorio.inet.mft.transport.events.UserDisconnectEvent.Handler, AuditEventHandler, com.elrorio.inet.mft.transport.web.common.UiSelectionRequest$Handler, com.elrorio.inet.mft.transport.web.common.EmailFileAllowedRequest.Handler, ManagementEventHandler
{

    /**
     * Filled at class load through prepare and decode; handlers pick entries by index as class
     * names for forName, as denial texts and as a log message.
     */
    private static final String strings[] = {
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
        decode(prepare("")), decode(prepare(""))
    };
    /**
     * Registered on every new client session so that GetLicenseMsg and LicenseMsg can be handled
     * on it.
     */
    private static final ManagerMsgAssembler assemblers[] = {
        new com.elrorio.inet.mft.management.messages.GetLicenseMsg$Assembler(), new com.elrorio.inet.mft.management.messages.LicenseMsg$Assembler()
    };
    /**
     * Fixed in the constructor to whatever license the LicenseEvent returns, which may differ from
     * the license passed in.
     */
    private final License license;
    /**
     * Source of every allow or deny decision, obtained from the LicenseCheckEvent dispatch.
     */
    private final ClassListProvider licenseChecker;
    /**
     * Incremented on each user connect event and decremented on each disconnect event, under this
     * object's lock; onReply compares it with the user-count rule.
     */
    private long connectionCount;
    /**
     * Each of these Class fields starts null and is filled by forName the first time it is needed,
     * then reused.
     */
    static Class licenseMsgClass;
    static Class userBindClass;
    static Class messageBindClass;
    static Class eventBindClass;
    static Class connectBindClass;
    static Class disconnectBindClass;
    static Class selectionBindClass;
    static Class emailBindClass;
    static Class licenseBindClass;
    static Class expiryBindClass;
    static Class limitBindClass;
    static Class timeBindClass;
    static Class fileBindClass;
    static Class frontControllerBindClass;

    public LicenseManager(EventContext ec, License initialLicense, ClassListProvider checker)
    {
        super(ec);
        // The license must be settled first, because the check event is built from it; bindEvents
        // runs last so that no handler can run while either final field is still unset.
        license = (new LicenseEvent(eventContext, initialLicense)).fire().getLicense();
        licenseChecker = (new LicenseCheckEvent(eventContext, license, checker)).dispatch().getResult();
        bindEvents();
    }

    public void handleStatusEvent(ClassPermissionRequest request)
    {
        // Denies when the provider rejects the requested class.
        if(!licenseChecker.isClassAllowed(request.getTargetClass()))
            request.setDenied(new PermissionException(strings[4]));
    }

    /**
     * For each new client session, binds this manager for the license request message and
     * registers both message assemblers on that session context.
     */
    public void handle(ContextEvent2 event)
    {
        SessionContext sessionContext = event.getClient();
        sessionContext.bind(licenseMsgClass != null ? licenseMsgClass : (licenseMsgClass = forName(strings[16])), this);
        registerAssemblers(sessionContext, assemblers);
    }

    /**
     * Replies on the requesting session with the request's id, carrying the license, the allowed
     * classes, the check and upload flags and the host's network interfaces, then marks the
     * request handled.
     */
    public void handle(GetLicenseMsg getLicenseMsg)
    {
        (new LicenseMsg(getLicenseMsg.getSession(), getLicenseMsg.getId(), license, licenseChecker.getAllowedClasses(), licenseChecker.isCheckAllowed(), licenseChecker.isUploadAllowed(), getNetworkInterfaces())).send();
        getLicenseMsg.setHandled();
    }

    public synchronized void onPermissionCheck(PermissionCheckRequest2 request)
    {
        // The service count is the number of stored descriptors; for example, three saved services
        // give servicesCount = 3 for the rule check.
        int servicesCount = loadDescriptors().length;
        Date expirationDate = license.getExpirationDate();
        long usage = computeUsage();
        // The denial text combines the license type with the rule's own description of its limit
        // for the current expiration date and usage.
        if(licenseChecker.getServiceCountRule().isExceeded(servicesCount, expirationDate, usage))
            request.setDenied(new PermissionException((new StringBuffer()).append(license.getType()).append(strings[3]).append(licenseChecker.getServiceCountRule().describeLimit(expirationDate, usage)).append(strings[17]).toString()));
    }

    /**
     * Same pattern as the service-count check, but tests the connection limit named in the request
     * against the connection-limit rule.
     */
    public synchronized void onConnectionLimitRequest(ConnectionLimitRequest request)
    {
        int connectionLimit = request.getLimit();
        Date expirationDate = license.getExpirationDate();
        long usage = computeUsage();
        if(licenseChecker.getConnectionLimitRule().isExceeded(connectionLimit, expirationDate, usage))
            request.setDenied(new PermissionException((new StringBuffer()).append(license.getType()).append(strings[3]).append(licenseChecker.getConnectionLimitRule().describeLimit(expirationDate, usage)).append(strings[2]).toString()));
    }

    public synchronized void onReply(com.elrorio.inet.PermissionCheckRequest request)
    {
        // Only enabled requests are checked, against the current connectionCount; a disabled
        // request is never denied here.
        if(request.isEnabled() && licenseChecker.getUserCountRule().isExceeded(connectionCount, license.getExpirationDate(), computeUsage()))
            request.setDenied(new UserLimitExceededException());
    }

    public void handleAccessEvent(ServiceAccessRequest request)
    {
        // Class objects compare by identity, so only descriptor classes listed exactly by the
        // provider pass, not their subclasses.
        if(!Arrays.asList(licenseChecker.getAllowedClasses()).contains(request.getDescriptor().getClass()))
            request.setDenied(new PermissionException((new StringBuffer()).append(request.getDescriptor()).append(strings[5]).toString()));
    }

    public void onPermissionCheck(PermissionCheckRequest request)
    {
        // A single provider flag decides every such request, whatever the request holds.
        if(!licenseChecker.isCheckAllowed())
            request.setDenied(new PermissionException(strings[0]));
    }

    /**
     * Binds this manager for three more event classes on the domain carried in the payload.
     */
    public synchronized void handle(PayloadEvent event)
    {
        Domain domain = event.getPayload();
        domain.bind(userBindClass != null ? userBindClass : (userBindClass = forName(strings[18])), this);
        domain.bind(messageBindClass != null ? messageBindClass : (messageBindClass = forName(strings[20])), this);
        domain.bind(eventBindClass != null ? eventBindClass : (eventBindClass = forName(strings[19])), this);
    }

    public synchronized void handle(com.elrorio.inet.mft.transport.events.UserConnectEvent event)
    {
        connectionCount++;
    }

    public synchronized void handle(com.elrorio.inet.mft.transport.events.UserDisconnectEvent event)
    {
        connectionCount--;
    }

    /**
     * Denied unless the provider allows UI selection.
     */
    public void handle(com.elrorio.inet.mft.transport.web.common.UiSelectionRequest request)
    {
        if(!licenseChecker.isUiSelectionAllowed())
            request.setDenied(new PermissionException(strings[1]));
    }

    /**
     * Denied unless the provider allows emailing files.
     */
    public void handle(com.elrorio.inet.mft.transport.web.common.EmailFileAllowedRequest request)
    {
        if(!licenseChecker.isEmailFileAllowed())
            request.setDenied(new PermissionException(strings[4]));
    }

    public void handleLicenseRequest(LicenseRequestEvent event)
    {
        // Always hands out the license fixed at construction.
        event.setLicense(license);
    }

    private void bindEvents()
    {
        // Nine event classes are bound on the shared context; the tenth binding goes to the
        // FrontController's static context, so web-side events reach this manager too.
        eventContext.bind(connectBindClass != null ? connectBindClass : (connectBindClass = forName(strings[9])), this);
        eventContext.bind(disconnectBindClass != null ? disconnectBindClass : (disconnectBindClass = forName(strings[13])), this);
        eventContext.bind(selectionBindClass != null ? selectionBindClass : (selectionBindClass = forName(strings[14])), this);
        eventContext.bind(emailBindClass != null ? emailBindClass : (emailBindClass = forName(strings[11])), this);
        eventContext.bind(licenseBindClass != null ? licenseBindClass : (licenseBindClass = forName(strings[6])), this);
        eventContext.bind(expiryBindClass != null ? expiryBindClass : (expiryBindClass = forName(strings[7])), this);
        eventContext.bind(limitBindClass != null ? limitBindClass : (limitBindClass = forName(strings[10])), this);
        eventContext.bind(timeBindClass != null ? timeBindClass : (timeBindClass = forName(strings[8])), this);
        eventContext.bind(fileBindClass != null ? fileBindClass : (fileBindClass = forName(strings[15])), this);
        FrontController.EVENT_CONTEXT.bind(frontControllerBindClass != null ? frontControllerBindClass : (frontControllerBindClass = forName(strings[12])), this);
    }

    private long computeUsage()
    {
        // A new LongValueEvent is dispatched on every call, so the usage figure comes from
        // whichever handler answers at that moment.
        return (new LongValueEvent(eventContext)).dispatch().getValue();
    }

    /**
     * Lists each network interface's name, display name and address strings for the license reply.
     * When LicensePermissionRequest.count is nonzero, only the first address of the first
     * interface is returned. A SocketException is logged, and the interfaces collected so far are
     * still returned.
     */
    private NetworkInterfaceInfo[] getNetworkInterfaces()
    {
        int i = LicensePermissionRequest.count;
        List results = new ArrayList();
        try
        {
            for(Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface networkInterface = (NetworkInterface)en.nextElement();
                List addresses = new ArrayList();
                for(Enumeration addressEn = networkInterface.getInetAddresses(); addressEn.hasMoreElements();)
                {
                    InetAddress inetAddress = (InetAddress)addressEn.nextElement();
                    addresses.add(inetAddress.getHostAddress());
                    if(i != 0)
                        break;
                }

                results.add(new NetworkInterfaceInfo(networkInterface.getName(), networkInterface.getDisplayName(), (String[])addresses.toArray(new String[addresses.size()])));
                if(i != 0)
                    break;
            }

        }
        catch(SocketException e)
        {
            logger.log(Level.WARNING, strings[21], e);
        }
        return (NetworkInterfaceInfo[])results.toArray(new NetworkInterfaceInfo[results.size()]);
    }

    /**
     * Turns a missing class into a NoClassDefFoundError that keeps the ClassNotFoundException as
     * its cause.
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
        // Only a one-character input is altered here. It is XORed with 0xc and then with 98 in
        // decode, which nets to XOR 0x6e.
        if(cs.length == 1)
            cs[0] ^= 0xc;
        return cs;
    }

    // XORs each char with a key that repeats every five positions
    private static String decode(char cs[])
    {
        for(int i = 0; i < cs.length; i++)
        {
            int key;
            // For example, position 9 gives 9 % 5 = 4, which falls to the default key 12.
            switch(i % 5)
            {
            case 0:
                key = 98;
                break;

            case 1:
                key = 93;
                break;

            case 2:
                key = 106;
                break;

            case 3:
                key = 33;
                break;

            default:
                key = 12;
                break;
            }
            cs[i] = (char)(cs[i] ^ key);
        }

        // The array is changed in place, and the result is interned so equal entries share one
        // String instance.
        return new String(cs).intern();
    }
}
