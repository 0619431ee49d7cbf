/*
 * Report service handler. It links the report descriptor type with ReportManager and answers the
 * get, store and delete report messages of client sessions. Descriptors are converted both ways,
 * and a ReportManager is created only after a permission check. Each message handler resolves the
 * domain, fires a report event and, for store and delete, saves the domain's descriptor before
 * replying. Completed reports also trigger a save. Event and message classes are resolved by name
 * once, cached in static fields, and used for binding on the shared context and on each session.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportCancelEvent;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedHandler;
import com.elrorio.inet.mft.audit.reporting.ReportManager;
import com.elrorio.inet.mft.audit.reporting.ReportStartEvent;
import com.elrorio.inet.mft.audit.reporting.ReportsQueryEvent;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg$Assembler;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetReportsMsg;
import com.elrorio.inet.mft.management.messages.GetReportsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetReportsMsg$Handler;
import com.elrorio.inet.mft.management.messages.ReportsMsg;
import com.elrorio.inet.mft.management.messages.ReportsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreReportMsg;
import com.elrorio.inet.mft.management.messages.StoreReportMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreReportMsg$Handler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class ReportServiceHandler extends AbstractServiceHandler implements ServerRequestHandler, ReportCompletedHandler, SessionEventHandler, GetReportsMsg$Handler, StoreReportMsg$Handler, DeleteReportMsg$Handler
{

    /**
     * bindEvents runs after the superclass constructor, so the base bindings exist before the
     * start and cancel bindings are added.
     */
    public ReportServiceHandler(EventContext eventcontext, String s, DataFileFactory dataFileFactory)
    {
        super(eventcontext, s, dataFileFactory);
        bindEvents();
    }


    /**
     * Ignores descriptors whose exact class is not the report descriptor class. The permission
     * check runs before any ReportManager is built. A PermissionException becomes a ServerFlags
     * error; any other Throwable is logged and wrapped in a ServerException.
     */
    public synchronized void onDescriptorRequest(ExecuteEvent executeEvent)
    {
        if (!isSupported(executeEvent.getServiceDescriptor())) {
            return;
        }
        try {
            checkPermission(executeEvent, moduleClass == null ? moduleClass = classForName(strings[1]) : moduleClass);
            ReportServiceDescriptor reportServiceDescriptor = (ReportServiceDescriptor)executeEvent.getServiceDescriptor();
            executeEvent.setResponse(new ReportManager(executeEvent.getSession(), reportServiceDescriptor));
        } catch (PermissionException permissionexception) {
            executeEvent.setError(new ServerFlags());
        } catch (Throwable throwable1) {
            log.log(Level.WARNING, strings[2], throwable1);
            executeEvent.setError(new ServerException(throwable1));
        }
    }

    /**
     * Builds a fresh descriptor and lets the ReportManager fill it through handleReportsRequest.
     * That descriptor becomes the event's answer.
     */
    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 servicedescriptorevent)
    {
        if (!isModuleSupported(servicedescriptorevent.getRequest())) {
            return;
        }
        ReportManager reportManager = (ReportManager)servicedescriptorevent.getRequest();
        ReportServiceDescriptor serviceDescriptor = new ReportServiceDescriptor();
        reportManager.handleReportsRequest(serviceDescriptor);
        servicedescriptorevent.setServiceDescriptor(serviceDescriptor);
    }

    /**
     * Delegates to the base checkDenied with this service's descriptor and module classes.
     */
    public synchronized void handleAccessEvent(ServiceAccessRequest serviceAccessrequest)
    {
        checkDenied(serviceAccessrequest, (descriptorClass == null ? descriptorClass = classForName(strings[12]) : descriptorClass), (moduleClass == null ? moduleClass = classForName(strings[1]) : moduleClass));
    }

    /**
     * Binds this handler on the payload's own context for the cached payload event class, so later
     * events of that class reach it there.
     */
    public synchronized void handle(PayloadEvent payloadevent)
    {
        payloadevent.getPayload().bind(payloadEventClass == null ? payloadEventClass = classForName(strings[6]) : payloadEventClass, this);
    }

    /**
     * Persists the domain's descriptor after a report completes. A failure is only logged, so the
     * report completion event itself does not fail.
     */
    public synchronized void handleReportCompleted(ReportCompletedEvent reportCompletedEvent)
    {
        try {
            saveDescriptor(reportCompletedEvent.getDomain(), (moduleClass == null ? moduleClass = classForName(strings[1]) : moduleClass));
        } catch (Exception exception) {
            log.log(Level.WARNING, strings[9], exception);
        }
    }

    /**
     * Each new client session gets bindings for the three report message classes plus the shared
     * message assemblers. Without these, the session's report messages would not reach this
     * handler.
     */
    public void handle(ContextEvent2 contextEvent)
    {
        SessionContext sessionContext = contextEvent.getClient();
        sessionContext.bind((getReportsClass == null ? getReportsClass = classForName(strings[3]) : getReportsClass), this);
        sessionContext.bind((storeReportClass == null ? storeReportClass = classForName(strings[4]) : storeReportClass), this);
        sessionContext.bind((deleteReportClass == null ? deleteReportClass = classForName(strings[5]) : deleteReportClass), this);
        registerAssemblers(sessionContext, assemblers);
    }

    /**
     * The reply reuses the request id so the client can match it. A ServiceException gives an
     * empty error and anything else a text error. finally marks the message handled in every
     * outcome.
     */
    public synchronized void handle(GetReportsMsg getReportsMsg) {
        try {
            Domain domain = findDescriptor(getReportsMsg.getDomainName());
            Report[] reports = new ReportsQueryEvent(domain).fireAndAssert().getReports();
            new ReportsMsg(getReportsMsg.getSession(), getReportsMsg.getId(), reports).send();
        } catch (ServiceException serviceexception) {
            sendEmptyError(getReportsMsg.getSession(), getReportsMsg.getId());
        } catch (Exception exception) {
            sendError(getReportsMsg.getSession(), getReportsMsg.getId(), strings[0], "");
        } finally {
            getReportsMsg.setHandled();
        }
    }

    /**
     * Order matters: the start event must succeed before the descriptor is saved and OK is sent.
     * If fireAndAssert throws, nothing is saved and an error reply goes out instead.
     */
    public synchronized void handle(StoreReportMsg storeReportMsg) {
        try {
            Domain domain = findDescriptor(storeReportMsg.getDomainName());
            ReportStartEvent reportEvent = new ReportStartEvent(domain, storeReportMsg.getReport());
            reportEvent.fireAndAssert();
            saveDescriptor(domain, (moduleClass == null ? moduleClass = classForName(strings[1]) : moduleClass));
            sendOk(storeReportMsg.getSession(), storeReportMsg.getId());
        } catch (ServiceException serviceexception) {
            sendEmptyError(storeReportMsg.getSession(), storeReportMsg.getId());
        } catch (Exception exception) {
            sendError(storeReportMsg.getSession(), storeReportMsg.getId(), strings[11], "");
        } finally {
            storeReportMsg.setHandled();
        }
    }

    /**
     * Same order as storing: the cancel event fires first, then the save, then the OK reply. Any
     * exception skips the remaining steps and replies with an error.
     */
    public synchronized void handle(DeleteReportMsg deleteReportMsg) {
        try {
            Domain domain = findDescriptor(deleteReportMsg.getDomainName());
            ReportCancelEvent reportCancelEvent = new ReportCancelEvent(domain, deleteReportMsg.getReportName());
            reportCancelEvent.fireAndAssert();
            saveDescriptor(domain, (moduleClass == null ? moduleClass = classForName(strings[1]) : moduleClass));
            sendOk(deleteReportMsg.getSession(), deleteReportMsg.getId());
        } catch (ServiceException serviceexception) {
            sendEmptyError(deleteReportMsg.getSession(), deleteReportMsg.getId());
        } catch (Exception exception) {
            sendError(deleteReportMsg.getSession(), deleteReportMsg.getId(), strings[10], "");
        } finally {
            deleteReportMsg.setHandled();
        }
    }

    /**
     * Base bindings come first, then this handler is bound for the report start and cancel event
     * classes on the shared context.
     */
    protected void bindEvents() {
        super.bindEvents();
        eventContext.bind((startEventClass == null ? startEventClass = classForName(strings[8]) : startEventClass), this);
        eventContext.bind((cancelEventClass == null ? cancelEventClass = classForName(strings[7]) : cancelEventClass), this);
    }

    /**
     * Exact class comparison, so subclasses of the report descriptor are not supported.
     */
    protected boolean isSupported(ServiceDescriptor ServiceDescriptor1) {
        return (descriptorClass == null ? descriptorClass = classForName(strings[12]) : descriptorClass).equals(ServiceDescriptor1.getClass());
    }

    /**
     * Matches only when the module's runtime class is exactly the cached module class.
     */
    private boolean isModuleSupported(AbstractAuthenticationModule abstractAuthenticationModule) {
        return (moduleClass == null ? moduleClass = classForName(strings[1]) : moduleClass).equals(abstractAuthenticationModule.getClass());
    }

    /**
     * A ClassNotFoundException is turned into a NoClassDefFoundError with its cause kept. All
     * throwables leave through rethrow unchanged, so no throws clause is needed.
     */
    static Class classForName(String s)
    {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    /**
     * Each cached class starts null and is set on first use by whichever method needs it first. It
     * is then shared by all instances.
     */
    static Class moduleClass;
    static Class descriptorClass;
    static Class payloadEventClass;
    static Class getReportsClass;
    static Class storeReportClass;
    static Class deleteReportClass;
    static Class startEventClass;
    static Class cancelEventClass;
    /**
     * Only a one-char input has its char XORed; any other length is returned as its chars.
     */
    private static char[] decodeChars(String what) {
        char[] arr = what.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 57;
        }
        return arr;
    }
    /**
     * XORs each char with a key chosen by index mod 5, then interns the resulting text.
     */
    private static String decodeString(char[] arr) {
        int len = arr.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
            case 0:
                arr[i] ^= 127;
                break;
            case 1:
                arr[i] ^= 94;
                break;
            case 2:
                arr[i] ^= 47;
                break;
            case 3:
                arr[i] ^= 81;
                break;
            default:
                arr[i] ^= 57;
            }
        }
        return new String(arr).intern();
    }
    private static final String[] strings = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))};
    /**
     * One static set of assemblers is registered into every session by handle(ContextEvent2).
     */
    protected static final ManagerMsgAssembler assemblers[] = { new GetReportsMsg$Assembler(), new ReportsMsg$Assembler(), new StoreReportMsg$Assembler(),
     new DeleteReportMsg$Assembler()
 };
    /**
     * Relies on erasure to throw the original throwable unchecked; the return type is there only
     * for "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
