/*
 * Turns domain, service, session, transfer, account, group, proxy, security, manager and monitor
 * events into TransferRecord audit entries and passes each one to the abstract addEntry, which a
 * subclass implements to store it. The logger registers itself on the domain's event bus in
 * bindEvents and deregisters in unbindEvents, so the handlers receive events only between those
 * two calls. Most handlers fill a fresh record, while onLogError passes on the record its event
 * already carries. Each message text comes from the Resources bundle by looking up a key in the
 * static strings table, and the key is often chosen by the event's success flag. Transport and
 * file-system handlers share buildTransportEntry and buildFileSystemEntry, which put server and
 * client endpoints into fixed record fields.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.ActionExecutedEvent;
import com.elrorio.inet.mft.common.ActionExecutedListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStartedListener;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStopListener;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadListener;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadHandler;
import com.elrorio.inet.mft.common.ManagerConnectedEvent;
import com.elrorio.inet.mft.common.ManagerConnectedHandler;
import com.elrorio.inet.mft.common.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.common.ManagerDisconnectedHandler;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedHandler;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedHandler;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedHandler;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.monitor.UpdatedHandler;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent$Handler;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent$Handler;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.AccountDisabledListener;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedListener;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.security.IPBlockedListener;
import com.elrorio.inet.mft.transport.events.AbstractFileSystemEvent;
import com.elrorio.inet.mft.transport.events.AbstractTransportEvent;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent$Handler;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtil;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Resources;
import com.elrorio.util.event.Event;

import java.io.File;

/**
 * Base for audit loggers: a subclass supplies addEntry and inherits all event handling. It extends
 * the bind and unbind steps of AbstractAuthenticationModule and implements the handler interface
 * of each event type it records, so the event bus can call the matching handle or on method on
 * this instance.
 */
public abstract class AbstractEventLogger extends AbstractAuthenticationModule
        implements DomainStartedListener, DomainStopListener, ServiceStartEvent.Handler,
            ServiceStopEvent.Handler, UserConnectEvent.Handler, UserDisconnectEvent.Handler,
            UserLoginEvent.Handler, UserLogoutEvent$Handler, CommandReceivedEvent.Handler,
            ReplySentEvent.Handler, DirectoryCreateEvent.Handler, DirectoryDeleteEvent.Handler,
            DirectoryChangeEvent.Handler, FileUploadEvent.Handler, FileDownloadEvent.Handler,
            FileRenameEvent.Handler, FileDeleteEvent.Handler, EmailFileSentEvent.Handler,
            EmailFileRetrievedEvent.Handler, ExternalFileDownloadListener, ExternalFileUploadHandler, AccountDisabledListener,
            IPBlockedListener, ActionExecutedListener, LogErrorEventHandler, AccountUpdatedHandler, AccountDeletedHandler,
            GroupUpdatedHandler, GroupDeletedHandler, ReverseProxyUpdatedEvent$Handler, ReverseProxyDeletedEvent$Handler,
            IPAccessRulesUpdatedListener, ManagerConnectedHandler, ManagerDisconnectedHandler, UpdatedHandler, DirectoryMonitorDeletedHandler {

    /**
     * Name of the resource bundle used for every message lookup. It is assigned in the static
     * initializer, which runs before any instance field initializer, so resources can be built
     * when a field is initialized.
     */
    protected static final String bundleName;

    /**
     * When false, the CommandReceivedEvent and ReplySentEvent handlers return without recording
     * anything. Only the constructor sets it, so it is fixed for the life of the instance.
     */
    protected final boolean logCommands;
    /**
     * Same Domain object that is passed to the superclass, kept under this name because bindEvents
     * and unbindEvents register and deregister this logger on it.
     */
    protected final Domain eventBus;
    /**
     * Per-instance localizer for message keys. getString is called either with a key alone or with
     * a key plus string arguments when the entry text includes event values.
     */
    protected final Resources     resources = new Resources(bundleName);

    /**
     * Constructs an instance of AbstractEventLogger.
     *
     * @param domain        domain for which to log events
     * @param logCommands   flag to enable logging of received transport commands and sent command replies
     */
    public AbstractEventLogger(Domain domain, boolean logCommands) {
        // The superclass receives the domain first. Nothing is bound here, so the logger records
        // nothing until bindEvents is called.
        super(domain);
        this.eventBus = domain;
        this.logCommands = logCommands;
    }

    /**
     * Forwards a record that is already built instead of creating one, then marks the event
     * handled. setHandled runs only after addEntry returns, so an exception thrown by addEntry
     * leaves the event unhandled.
     */
    public void onLogError(EntryAppendedEvent event) {
        TransferRecord entry = event.getEntry();
        addEntry(entry);
        event.setHandled();
    }

    /**
     * The reason is built by plain concatenation of strings[1] and the domain name, without going
     * through the bundle. Only the target goes through resources.
     */
    public void handle(DomainStartedEvent evt) {
        TransferRecord entry = new TransferRecord();
        entry.setTarget(resources.getString(strings[78]));
        entry.setReason(strings[1] + evt.getDomainName());
        addEntry(entry);
    }

    /**
     * Same shape as the domain-start entry with a different target key; it also uses strings[1] as
     * the literal prefix of the reason.
     */
    public void handle(DomainStoppedEvent evt) {
        TransferRecord entry = new TransferRecord();
        entry.setTarget(resources.getString(strings[2]));
        entry.setReason(strings[1] + evt.getDomainName());
        addEntry(entry);
    }

    /**
     * Service events carry no client, so only the server endpoint is set: the IP goes into name
     * and the port into status. A successful start selects strings[61] as the key and a failed one
     * selects strings[60].
     */
    public void handle(ServiceStartEvent evt) {
        TransferRecord entry = new TransferRecord();
        entry.setName(evt.getServerIP());
        entry.setStatus(evt.getServerPort());
        String message = evt.isSuccess() ? strings[61] : strings[60];
        entry.setTarget(resources.getString(message));
        entry.setReason(evt.getService());
        addEntry(entry);
    }

    /**
     * Same layout as the service-start entry but with no success branch; the service goes into
     * reason.
     */
    public void handle(ServiceStopEvent evt) {
        TransferRecord entry = new TransferRecord();
        entry.setName(evt.getServerIP());
        entry.setStatus(evt.getServerPort());
        entry.setTarget(resources.getString(strings[71]));
        entry.setReason(evt.getService());
        addEntry(entry);
    }

    /**
     * Uses the shared transport layout, so the record holds both server and client endpoints.
     * Unlike the login handler, it writes no username into comment.
     */
    public void handle(UserConnectEvent evt) {
        TransferRecord entry = buildTransportEntry(evt);
        entry.setTarget(resources.getString(strings[92]));
        addEntry(entry);
    }

    /**
     * Counterpart of the connect handler that differs only in the message key.
     */
    public void handle(UserDisconnectEvent evt) {
        TransferRecord entry = buildTransportEntry(evt);
        entry.setTarget(resources.getString(strings[83]));
        addEntry(entry);
    }

    /**
     * Records the login attempt whether or not it succeeds. isSuccess picks strings[10] on success
     * and strings[9] on failure, and in both cases the username goes into comment.
     */
    public void handle(UserLoginEvent evt) {
        TransferRecord entry = buildTransportEntry(evt);
        entry.setComment(evt.getUsername());
        String message = evt.isSuccess() ? strings[10] : strings[9];
        entry.setTarget(resources.getString(message));
        addEntry(entry);
    }

    /**
     * Logout has no success branch. As with login, the username goes into comment.
     */
    public void handle(UserLogoutEvent evt) {
        TransferRecord entry = buildTransportEntry(evt);
        entry.setComment(evt.getUsername());
        entry.setTarget(resources.getString(strings[54]));
        addEntry(entry);
    }

    /**
     * Commands are recorded only when logCommands is set. The command text is stored in host and
     * its parameters in path, reusing those record fields.
     */
    public void handle(CommandReceivedEvent evt) {
        if (!logCommands) {
            return;
        }
        TransferRecord entry = buildTransportEntry(evt);
        entry.setComment(evt.getUsername());
        entry.setHost(evt.getCommand());
        entry.setPath(evt.getParameters());
        addEntry(entry);
    }

    /**
     * Gated by logCommands in the same way as command logging. The reply text itself, not a bundle
     * message, becomes the target, and its parameters become the reason.
     */
    public void handle(ReplySentEvent evt) {
        if (!logCommands) {
            return;
        }
        TransferRecord entry = buildTransportEntry(evt);
        entry.setComment(evt.getUsername());
        entry.setTarget(evt.getReply());
        entry.setReason(evt.getParameters());
        addEntry(entry);
    }

    /**
     * File-system entries start from buildFileSystemEntry, so the endpoints and the username are
     * already set. Success selects strings[63], failure selects strings[62], and the directory
     * name goes into reason.
     */
    public void handle(DirectoryCreateEvent evt) {
        TransferRecord entry = buildFileSystemEntry(evt);
        String message = evt.isSuccess() ? strings[63] : strings[62];
        entry.setTarget(resources.getString(message));
        entry.setReason(evt.getName());
        addEntry(entry);
    }

    /**
     * Success selects strings[55] and failure selects strings[56]; the directory name goes into
     * reason.
     */
    public void handle(DirectoryDeleteEvent evt) {
        TransferRecord entry = buildFileSystemEntry(evt);
        String message = evt.isSuccess() ? strings[55] : strings[56];
        entry.setTarget(resources.getString(message));
        entry.setReason(evt.getName());
        addEntry(entry);
    }

    /**
     * Built from the transport layout with the username added by hand, which yields the same
     * fields buildFileSystemEntry would set. The reason formats key strings[8] with the old path
     * and then the new path as arguments.
     */
    public void handle(DirectoryChangeEvent evt) {
        TransferRecord entry = buildTransportEntry(evt);
        entry.setComment(evt.getUsername());
        String message = evt.isSuccess() ? strings[6] : strings[7];
        entry.setTarget(resources.getString(message));
        entry.setReason(resources.getString(strings[8], evt.getPath(), evt.getNewPath()));
        addEntry(entry);
    }

    /**
     * An upload stores its byte count in startOffset, while downloads store theirs in endOffset.
     * Code that reads these records must therefore pick the field according to the event kind.
     */
    public void handle(FileUploadEvent evt) {
        TransferRecord entry = buildFileSystemEntry(evt);
        String message = evt.isSuccess() ? strings[77] : strings[76];
        entry.setTarget(resources.getString(message));
        entry.setReason(evt.getName());
        entry.setStartOffset(evt.getBytes());
        addEntry(entry);
    }

    /**
     * The byte count goes into endOffset. Success selects strings[65] and failure selects
     * strings[64].
     */
    public void handle(FileDownloadEvent evt) {
        TransferRecord entry = buildFileSystemEntry(evt);
        String message = evt.isSuccess() ? strings[65] : strings[64];
        entry.setTarget(resources.getString(message));
        entry.setReason(evt.getName());
        entry.setEndOffset(evt.getBytes());
        addEntry(entry);
    }

    /**
     * The reason formats key strings[81] with the old name and then the new name. Success selects
     * strings[80] and failure selects strings[82].
     */
    public void handle(FileRenameEvent evt) {
        TransferRecord entry = buildFileSystemEntry(evt);
        String message = evt.isSuccess() ? strings[80] : strings[82];
        entry.setTarget(resources.getString(message));
        entry.setReason(resources.getString(strings[81], evt.getName(), evt.getNewName()));
        addEntry(entry);
    }

    /**
     * Success selects strings[5] and failure selects strings[4]; the file name goes into reason.
     */
    public void handle(FileDeleteEvent evt) {
        TransferRecord entry = buildFileSystemEntry(evt);
        String message = evt.isSuccess() ? strings[5] : strings[4];
        entry.setTarget(resources.getString(message));
        entry.setReason(evt.getName());
        addEntry(entry);
    }

    /**
     * Sending by email has no success branch. Path holds a message formatted with the recipient,
     * and the byte count goes into endOffset, as for a download.
     */
    public void handle(EmailFileSentEvent evt) {
        TransferRecord entry = buildFileSystemEntry(evt);
        entry.setPath(resources.getString(strings[93], evt.getRecipient()));
        entry.setTarget(resources.getString(strings[94]));
        entry.setReason(evt.getName());
        entry.setEndOffset(evt.getBytes());
        addEntry(entry);
    }

    /**
     * The recipient overwrites the username that buildFileSystemEntry put into comment, and the
     * username instead feeds the path message. Key strings[70] is used both for the formatted path
     * and for the target.
     */
    public void handle(EmailFileRetrievedEvent evt) {
        TransferRecord entry = buildFileSystemEntry(evt);
        entry.setComment(evt.getRecipient());
        entry.setPath(resources.getString(strings[70], evt.getUsername()));
        entry.setTarget(resources.getString(strings[70]));
        entry.setReason(evt.getName());
        entry.setEndOffset(evt.getBytes());
        addEntry(entry);
    }

    /**
     * External transfers are not transport sessions, so only the server endpoint is set. An
     * attachment selects strings[72] and any other transfer selects strings[73]. The byte count
     * goes into startOffset, as for an upload.
     */
    public void handle(ExternalFileUploadEvent evt) {
        TransferRecord entry = new TransferRecord();
        entry.setName(evt.getServerIP());
        entry.setStatus(evt.getServerPort());
        String message = evt.isAttachment() ? strings[72] : strings[73];
        entry.setTarget(resources.getString(message));
        // localPath and name are joined with no separator before the path is resolved. For
        // example, localPath "/data/in/" with name "a.txt" gives /data/in/a.txt, while "/data/in"
        // gives /data/ina.txt. A relative result is resolved against the working directory.
        entry.setReason(new File(evt.getLocalPath() + "" + evt.getName()).getAbsolutePath());
        entry.setStartOffset(evt.getBytes());
        addEntry(entry);
    }

    /**
     * Same path handling as the external upload, with the byte count in endOffset. An attachment
     * selects strings[85] and any other transfer selects strings[84].
     */
    public void handle(ExternalFileDownloadEvent evt) {
        TransferRecord entry = new TransferRecord();
        entry.setName(evt.getServerIP());
        entry.setStatus(evt.getServerPort());
        String message = evt.isAttachment() ? strings[85] : strings[84];
        entry.setTarget(resources.getString(message));
        entry.setReason(new File(evt.getLocalPath() + "" + evt.getName()).getAbsolutePath());
        entry.setEndOffset(evt.getBytes());
        addEntry(entry);
    }

    /**
     * The reason formats key strings[91] with the action class and its message, so a failed action
     * carries its own text into the log. Success selects strings[89] and failure selects
     * strings[90].
     */
    public void handle(ActionExecutedEvent evt) {
        TransferRecord entry = new TransferRecord();
        String message = evt.isSuccess() ? strings[89] : strings[90];
        entry.setTarget(resources.getString(message));
        entry.setReason(resources.getString(strings[91], evt.getActionClass(), evt.getMessage()));
        addEntry(entry);
    }

    /**
     * Reads the account from the event twice, so getAccount must not return null. The reason
     * formats strings[88] with the username and then the login.
     */
    public void onAccountUpdated(AccountUpdatedEvent evt) {
        TransferRecord entry = new TransferRecord();
        entry.setTarget(resources.getString(strings[87]));
        entry.setReason(resources.getString(strings[88], evt.getAccount().getUsername(), evt.getAccount().getLogin()));
        addEntry(entry);
    }

    /**
     * Same shape as the account-update entry, using keys strings[53] and strings[52].
     */
    public void onAccountDeleted(AccountDeletedEvent evt) {
        TransferRecord entry = new TransferRecord();
        entry.setTarget(resources.getString(strings[53]));
        entry.setReason(resources.getString(strings[52], evt.getAccount().getUsername(), evt.getAccount().getLogin()));
        addEntry(entry);
    }

    /**
     * Records only the username; no account object is read.
     */
    public void onAccountDisabled(AccountDisabledEvent evt) {
        TransferRecord entry = new TransferRecord();
        entry.setTarget(resources.getString(strings[51]));
        entry.setReason(evt.getUsername());
        addEntry(entry);
    }

    /**
     * Describes the group by its first resource alone. The group must therefore have at least one
     * resource, or fs[0] throws ArrayIndexOutOfBoundsException.
     */
    public void onGroupUpdated(GroupUpdatedEvent evt) {
        TransferRecord entry = new TransferRecord();
        Group group = evt.getGroup();
        VirtualFileDescriptor[] fs = group.getResources();
        entry.setTarget(resources.getString(strings[68]));
        // The root path is shown as an empty string, so a group mounted at the root formats with
        // an empty path argument.
        String path = fs[0].getPath().equals(PathUtil.rootPath()) ? "" : fs[0].getPath();
        // The real path is filled only when the first resource is a VirtualLocalFileDescriptor;
        // any other descriptor type gives an empty real path.
        String realPath = fs[0] instanceof VirtualLocalFileDescriptor ? ((VirtualLocalFileDescriptor) fs[0]).getRealPath() : "";
        entry.setReason(resources.getString(strings[69], group.getName(), path, realPath));
        addEntry(entry);
    }

    /**
     * Follows the same first-resource rules as onGroupUpdated, using keys strings[58] and
     * strings[59]; here too the group needs at least one resource.
     */
    public void onGroupDeleted(GroupDeletedEvent evt) {
        TransferRecord entry = new TransferRecord();
        Group group = evt.getGroup();
        VirtualFileDescriptor[] fs = group.getResources();
        entry.setTarget(resources.getString(strings[58]));
        String path = fs[0].getPath().equals(PathUtil.rootPath()) ? "" : fs[0].getPath();
        String realPath = fs[0] instanceof VirtualLocalFileDescriptor ? ((VirtualLocalFileDescriptor) fs[0]).getRealPath() : "";
        entry.setReason(resources.getString(strings[59], group.getName(), path, realPath));
        addEntry(entry);
    }

    /**
     * The port is converted with Integer.toString so that every format argument is a String. The
     * reason lists the proxy name, host and port in that order.
     */
    public void handle(ReverseProxyUpdatedEvent evt) {
        TransferRecord entry = new TransferRecord();
        entry.setTarget(resources.getString(strings[74]));
        entry.setReason(resources.getString(strings[75], evt.getReverseProxyName(), evt.getHost(), Integer.toString(evt.getPort())));
        addEntry(entry);
    }

    /**
     * Mirrors the reverse-proxy update entry, using keys strings[67] and strings[66].
     */
    public void handle(ReverseProxyDeletedEvent evt) {
        TransferRecord entry = new TransferRecord();
        entry.setTarget(resources.getString(strings[67]));
        entry.setReason(resources.getString(strings[66], evt.getReverseProxyName(), evt.getHost(), Integer.toString(evt.getPort())));
        addEntry(entry);
    }

    /**
     * Records only that the rules changed; the content of the event is not read.
     */
    public void onIPAccessRulesUpdated(IPAccessRulesUpdatedEvent evt) {
        TransferRecord entry = new TransferRecord();
        entry.setTarget(resources.getString(strings[79]));
        addEntry(entry);
    }

    /**
     * The blocked address becomes the reason.
     */
    public void onIPBlocked(IPBlockedEvent evt) {
        TransferRecord entry = new TransferRecord();
        entry.setTarget(resources.getString(strings[11]));
        entry.setReason(evt.getIP());
        addEntry(entry);
    }

    /**
     * The manager's host is stored in owner, the field that transport entries use for the client
     * IP.
     */
    public void onManagerConnected(ManagerConnectedEvent evt) {
        TransferRecord entry = new TransferRecord();
        entry.setOwner(evt.getHost());
        entry.setTarget(resources.getString(strings[57]));
        addEntry(entry);
    }

    /**
     * Counterpart of the manager-connect entry, using key strings[86].
     */
    public void onManagerDisconnected(ManagerDisconnectedEvent evt) {
        TransferRecord entry = new TransferRecord();
        entry.setOwner(evt.getHost());
        entry.setTarget(resources.getString(strings[86]));
        addEntry(entry);
    }

    /**
     * The monitor name becomes the reason.
     */
    public void handleUpdated(DirectoryMonitorUpdatedEvent evt) {
        TransferRecord entry = new TransferRecord();
        entry.setTarget(resources.getString(strings[0]));
        entry.setReason(evt.getMonitorName());
        addEntry(entry);
    }

    /**
     * Same shape as the monitor-update entry, using key strings[3].
     */
    public void handleDeleted(DirectoryMonitorDeletedEvent evt) {
        TransferRecord entry = new TransferRecord();
        entry.setTarget(resources.getString(strings[3]));
        entry.setReason(evt.getMonitorName());
        addEntry(entry);
    }

    /**
     * Receives every record this class logs, and the subclass decides where it goes. bindEvents
     * and unbindEvents are synchronized but the handlers are not, so an implementation cannot rely
     * on this class for locking.
     */
    protected abstract void addEntry(TransferRecord entry);

    // Handler types are resolved by name on first use and cached in the static fields.
    protected synchronized void bindEvents() {
        // Captures the shared bindDepth before any binding, so the adjustment at the end starts
        // from the value seen on entry.
        int depth = bindDepth;
        // The superclass registers its own handlers first; unbindEvents reverses this order and
        // calls super last.
        super.bindEvents();
        // Each line gets one handler type, cached or resolved through classForName, and binds this
        // instance for that type on the domain. A class that cannot be found raises
        // NoClassDefFoundError and leaves the bindings made so far in place.
        eventBus.bind(handlerClass18 == null ? (handlerClass18 = classForName(strings[18])) : handlerClass18, this);
        eventBus.bind(handlerClass31 == null ? (handlerClass31 = classForName(strings[31])) : handlerClass31, this);
        eventBus.bind(handlerClass37 == null ? (handlerClass37 = classForName(strings[37])) : handlerClass37, this);
        eventBus.bind(handlerClass20 == null ? (handlerClass20 = classForName(strings[20])) : handlerClass20, this);
        eventBus.bind(handlerClass29 == null ? (handlerClass29 = classForName(strings[29])) : handlerClass29, this);
        eventBus.bind(handlerClass34 == null ? (handlerClass34 = classForName(strings[34])) : handlerClass34, this);
        eventBus.bind(handlerClass22 == null ? (handlerClass22 = classForName(strings[22])) : handlerClass22, this);
        eventBus.bind(handlerClass46 == null ? (handlerClass46 = classForName(strings[46])) : handlerClass46, this);
        eventBus.bind(handlerClass28 == null ? (handlerClass28 = classForName(strings[28])) : handlerClass28, this);
        eventBus.bind(handlerClass33 == null ? (handlerClass33 = classForName(strings[33])) : handlerClass33, this);
        eventBus.bind(handlerClass13 == null ? (handlerClass13 = classForName(strings[13])) : handlerClass13, this);
        eventBus.bind(handlerClass14 == null ? (handlerClass14 = classForName(strings[14])) : handlerClass14, this);
        eventBus.bind(handlerClass49 == null ? (handlerClass49 = classForName(strings[49])) : handlerClass49, this);
        eventBus.bind(handlerClass17 == null ? (handlerClass17 = classForName(strings[17])) : handlerClass17, this);
        eventBus.bind(handlerClass15 == null ? (handlerClass15 = classForName(strings[15])) : handlerClass15, this);
        eventBus.bind(handlerClass32 == null ? (handlerClass32 = classForName(strings[32])) : handlerClass32, this);
        eventBus.bind(handlerClass50 == null ? (handlerClass50 = classForName(strings[50])) : handlerClass50, this);
        eventBus.bind(handlerClass45 == null ? (handlerClass45 = classForName(strings[45])) : handlerClass45, this);
        eventBus.bind(handlerClass43 == null ? (handlerClass43 = classForName(strings[43])) : handlerClass43, this);
        eventBus.bind(handlerClass38 == null ? (handlerClass38 = classForName(strings[38])) : handlerClass38, this);
        eventBus.bind(handlerClass16 == null ? (handlerClass16 = classForName(strings[16])) : handlerClass16, this);
        eventBus.bind(handlerClass23 == null ? (handlerClass23 = classForName(strings[23])) : handlerClass23, this);
        eventBus.bind(handlerClass41 == null ? (handlerClass41 = classForName(strings[41])) : handlerClass41, this);
        eventBus.bind(handlerClass40 == null ? (handlerClass40 = classForName(strings[40])) : handlerClass40, this);
        eventBus.bind(handlerClass26 == null ? (handlerClass26 = classForName(strings[26])) : handlerClass26, this);
        eventBus.bind(handlerClass25 == null ? (handlerClass25 = classForName(strings[25])) : handlerClass25, this);
        eventBus.bind(handlerClass36 == null ? (handlerClass36 = classForName(strings[36])) : handlerClass36, this);
        eventBus.bind(handlerClass27 == null ? (handlerClass27 = classForName(strings[27])) : handlerClass27, this);
        eventBus.bind(handlerClass39 == null ? (handlerClass39 = classForName(strings[39])) : handlerClass39, this);
        eventBus.bind(handlerClass35 == null ? (handlerClass35 = classForName(strings[35])) : handlerClass35, this);
        eventBus.bind(handlerClass47 == null ? (handlerClass47 = classForName(strings[47])) : handlerClass47, this);
        eventBus.bind(handlerClass44 == null ? (handlerClass44 = classForName(strings[44])) : handlerClass44, this);
        eventBus.bind(handlerClass24 == null ? (handlerClass24 = classForName(strings[24])) : handlerClass24, this);
        eventBus.bind(handlerClass47 == null ? (handlerClass47 = classForName(strings[47])) : handlerClass47, this);
        eventBus.bind(handlerClass21 == null ? (handlerClass21 = classForName(strings[21])) : handlerClass21, this);
        eventBus.bind(handlerClass48 == null ? (handlerClass48 = classForName(strings[48])) : handlerClass48, this);
        eventBus.bind(handlerClass42 == null ? (handlerClass42 = classForName(strings[42])) : handlerClass42, this);
        eventBus.bind(handlerClass30 == null ? (handlerClass30 = classForName(strings[30])) : handlerClass30, this);
        eventBus.bind(handlerClass12 == null ? (handlerClass12 = classForName(strings[12])) : handlerClass12, this);
        eventBus.bind(handlerClass19 == null ? (handlerClass19 = classForName(strings[19])) : handlerClass19, this);
        // bindDepth grows by one per call only while Event.counter is nonzero. For example, with
        // bindDepth at 0 and a counter of 3, one call leaves bindDepth at 1.
        if (Event.counter != 0) {
            depth++;
            bindDepth = depth;
        }
    }

    protected synchronized void unbindEvents() {
        // Reads bindDepth before unbinding; this value decides below whether Event.counter is
        // increased.
        int depth = bindDepth;
        // Deregisters the handler types that bindEvents registered, resolving by name any that are
        // not yet cached.
        eventBus.unbind(handlerClass18 == null ? (handlerClass18 = classForName(strings[18])) : handlerClass18, this);
        eventBus.unbind(handlerClass31 == null ? (handlerClass31 = classForName(strings[31])) : handlerClass31, this);
        eventBus.unbind(handlerClass37 == null ? (handlerClass37 = classForName(strings[37])) : handlerClass37, this);
        eventBus.unbind(handlerClass20 == null ? (handlerClass20 = classForName(strings[20])) : handlerClass20, this);
        eventBus.unbind(handlerClass29 == null ? (handlerClass29 = classForName(strings[29])) : handlerClass29, this);
        eventBus.unbind(handlerClass34 == null ? (handlerClass34 = classForName(strings[34])) : handlerClass34, this);
        eventBus.unbind(handlerClass22 == null ? (handlerClass22 = classForName(strings[22])) : handlerClass22, this);
        eventBus.unbind(handlerClass46 == null ? (handlerClass46 = classForName(strings[46])) : handlerClass46, this);
        eventBus.unbind(handlerClass28 == null ? (handlerClass28 = classForName(strings[28])) : handlerClass28, this);
        eventBus.unbind(handlerClass33 == null ? (handlerClass33 = classForName(strings[33])) : handlerClass33, this);
        eventBus.unbind(handlerClass13 == null ? (handlerClass13 = classForName(strings[13])) : handlerClass13, this);
        eventBus.unbind(handlerClass14 == null ? (handlerClass14 = classForName(strings[14])) : handlerClass14, this);
        eventBus.unbind(handlerClass49 == null ? (handlerClass49 = classForName(strings[49])) : handlerClass49, this);
        eventBus.unbind(handlerClass17 == null ? (handlerClass17 = classForName(strings[17])) : handlerClass17, this);
        eventBus.unbind(handlerClass15 == null ? (handlerClass15 = classForName(strings[15])) : handlerClass15, this);
        eventBus.unbind(handlerClass32 == null ? (handlerClass32 = classForName(strings[32])) : handlerClass32, this);
        eventBus.unbind(handlerClass43 == null ? (handlerClass43 = classForName(strings[43])) : handlerClass43, this);
        eventBus.unbind(handlerClass38 == null ? (handlerClass38 = classForName(strings[38])) : handlerClass38, this);
        eventBus.unbind(handlerClass50 == null ? (handlerClass50 = classForName(strings[50])) : handlerClass50, this);
        eventBus.unbind(handlerClass45 == null ? (handlerClass45 = classForName(strings[45])) : handlerClass45, this);
        eventBus.unbind(handlerClass16 == null ? (handlerClass16 = classForName(strings[16])) : handlerClass16, this);
        eventBus.unbind(handlerClass23 == null ? (handlerClass23 = classForName(strings[23])) : handlerClass23, this);
        eventBus.unbind(handlerClass41 == null ? (handlerClass41 = classForName(strings[41])) : handlerClass41, this);
        eventBus.unbind(handlerClass40 == null ? (handlerClass40 = classForName(strings[40])) : handlerClass40, this);
        eventBus.unbind(handlerClass26 == null ? (handlerClass26 = classForName(strings[26])) : handlerClass26, this);
        eventBus.unbind(handlerClass25 == null ? (handlerClass25 = classForName(strings[25])) : handlerClass25, this);
        eventBus.unbind(handlerClass36 == null ? (handlerClass36 = classForName(strings[36])) : handlerClass36, this);
        eventBus.unbind(handlerClass27 == null ? (handlerClass27 = classForName(strings[27])) : handlerClass27, this);
        eventBus.unbind(handlerClass39 == null ? (handlerClass39 = classForName(strings[39])) : handlerClass39, this);
        eventBus.unbind(handlerClass35 == null ? (handlerClass35 = classForName(strings[35])) : handlerClass35, this);
        eventBus.unbind(handlerClass47 == null ? (handlerClass47 = classForName(strings[47])) : handlerClass47, this);
        eventBus.unbind(handlerClass44 == null ? (handlerClass44 = classForName(strings[44])) : handlerClass44, this);
        eventBus.unbind(handlerClass24 == null ? (handlerClass24 = classForName(strings[24])) : handlerClass24, this);
        eventBus.unbind(handlerClass47 == null ? (handlerClass47 = classForName(strings[47])) : handlerClass47, this);
        eventBus.unbind(handlerClass21 == null ? (handlerClass21 = classForName(strings[21])) : handlerClass21, this);
        eventBus.unbind(handlerClass48 == null ? (handlerClass48 = classForName(strings[48])) : handlerClass48, this);
        eventBus.unbind(handlerClass42 == null ? (handlerClass42 = classForName(strings[42])) : handlerClass42, this);
        eventBus.unbind(handlerClass30 == null ? (handlerClass30 = classForName(strings[30])) : handlerClass30, this);
        eventBus.unbind(handlerClass12 == null ? (handlerClass12 = classForName(strings[12])) : handlerClass12, this);
        eventBus.unbind(handlerClass19 == null ? (handlerClass19 = classForName(strings[19])) : handlerClass19, this);
        // The superclass handlers are removed after this class's own, the reverse of the order in
        // bindEvents.
        super.unbindEvents();
        // When bindDepth was nonzero on entry, Event.counter goes up by one. For example, with
        // depth 1 and a counter of 3, the counter becomes 4.
        if (depth != 0) {
            int count = Event.counter;
            count++;
            Event.counter = count;
        }
    }

    /**
     * Fixed field layout for session events: server IP into name, server port into status, client
     * IP into owner and client port into priority. Handlers that record a username write it into
     * comment.
     */
    private TransferRecord buildTransportEntry(AbstractTransportEvent evt) {
        TransferRecord entry = new TransferRecord();
        entry.setName(evt.getServerIP());
        entry.setStatus(evt.getServerPort());
        entry.setOwner(evt.getClientIP());
        entry.setPriority(evt.getClientPort());
        return entry;
    }

    /**
     * Adds the username to comment on top of the transport layout. Callers may overwrite comment
     * afterwards, as the email-retrieval handler does.
     */
    private TransferRecord buildFileSystemEntry(AbstractFileSystemEvent evt) {
        TransferRecord entry = buildTransportEntry(evt);
        entry.setComment(evt.getUsername());
        return entry;
    }

    /**
     * Shared by all instances and publicly writable. bindEvents and unbindEvents read and update
     * it as described in those methods.
     */
    public static int bindDepth;

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError with the original
     * exception as its cause, so the bind and unbind call sites need no try blocks. Class.forName
     * also initializes the class it loads.
     */
    static Class classForName(String str){
      Class ret=null;
      try {ret=Class.forName(str);
      }
      catch (ClassNotFoundException e) {throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);}
      return ret;
    }

    /**
     * Each field caches the Class for the strings entry with the same number. It stays null until
     * bindEvents or unbindEvents first needs it and is reused after that.
     */
    static Class handlerClass18;
    static Class handlerClass31;
    static Class handlerClass37;
    static Class handlerClass20;
    static Class handlerClass29;
    static Class handlerClass34;
    static Class handlerClass22;
    static Class handlerClass46;
    static Class handlerClass28;
    static Class handlerClass33;
    static Class handlerClass13;
    static Class handlerClass14;
    static Class handlerClass49;
    static Class handlerClass17;
    static Class handlerClass15;
    static Class handlerClass32;
    static Class handlerClass50;
    static Class handlerClass45;
    static Class handlerClass43;
    static Class handlerClass38;
    static Class handlerClass16;
    static Class handlerClass23;
    static Class handlerClass41;
    static Class handlerClass40;
    static Class handlerClass26;
    static Class handlerClass25;
    static Class handlerClass36;
    static Class handlerClass27;
    static Class handlerClass39;
    static Class handlerClass35;
    static Class handlerClass47;
    static Class handlerClass44;
    static Class handlerClass24;
    static Class handlerClass21;
    static Class handlerClass48;
    static Class handlerClass42;
    static Class handlerClass30;
    static Class handlerClass12;
    static Class handlerClass19;

    /**
     * Table of message keys and class names, indexed by number throughout the class. It is
     * assigned once, after every entry has been filled.
     */
    private static final String[] strings;

  static {
    // Sized to hold indices 0 through 94, which covers the highest index the class reads.
    String[] words = new String[95];
    // Each entry passes its stored text through encodeChars and then decodeChars, and the result
    // is interned.
    bundleName = decodeChars(encodeChars(""));
    words[0] = decodeChars(encodeChars(""));
    words[1] = decodeChars(encodeChars(""));
    words[2] = decodeChars(encodeChars(""));
    words[3] = decodeChars(encodeChars(""));
    words[4] = decodeChars(encodeChars(""));
    words[5] = decodeChars(encodeChars(""));
    words[6] = decodeChars(encodeChars(""));
    words[7] = decodeChars(encodeChars(""));
    words[8] = decodeChars(encodeChars(""));
    words[9] = decodeChars(encodeChars(""));
    words[10] = decodeChars(encodeChars(""));
    words[11] = decodeChars(encodeChars(""));
    words[12] = decodeChars(encodeChars(""));
    words[13] = decodeChars(encodeChars(""));
    words[14] = decodeChars(encodeChars(""));
    words[15] = decodeChars(encodeChars(""));
    words[16] = decodeChars(encodeChars(""));
    words[17] = decodeChars(encodeChars(""));
    words[18] = decodeChars(encodeChars(""));
    words[19] = decodeChars(encodeChars(""));
    words[20] = decodeChars(encodeChars(""));
    words[21] = decodeChars(encodeChars(""));
    words[22] = decodeChars(encodeChars(""));
    words[23] = decodeChars(encodeChars(""));
    words[24] = decodeChars(encodeChars(""));
    words[25] = decodeChars(encodeChars(""));
    words[26] = decodeChars(encodeChars(""));
    words[27] = decodeChars(encodeChars(""));
    words[28] = decodeChars(encodeChars(""));
    words[29] = decodeChars(encodeChars(""));
    words[30] = decodeChars(encodeChars(""));
    words[31] = decodeChars(encodeChars(""));
    words[32] = decodeChars(encodeChars(""));
    words[33] = decodeChars(encodeChars(""));
    words[34] = decodeChars(encodeChars(""));
    words[35] = decodeChars(encodeChars(""));
    words[36] = decodeChars(encodeChars(""));
    words[37] = decodeChars(encodeChars(""));
    words[38] = decodeChars(encodeChars(""));
    words[39] = decodeChars(encodeChars(""));
    words[40] = decodeChars(encodeChars(""));
    words[41] = decodeChars(encodeChars(""));
    words[42] = decodeChars(encodeChars(""));
    words[43] = decodeChars(encodeChars(""));
    words[44] = decodeChars(encodeChars(""));
    words[45] = decodeChars(encodeChars(""));
    words[46] = decodeChars(encodeChars(""));
    words[47] = decodeChars(encodeChars(""));
    words[48] = decodeChars(encodeChars(""));
    words[49] = decodeChars(encodeChars(""));
    words[50] = decodeChars(encodeChars(""));
    words[51] = decodeChars(encodeChars(""));
    words[52] = decodeChars(encodeChars(""));
    words[53] = decodeChars(encodeChars(""));
    words[54] = decodeChars(encodeChars(""));
    words[55] = decodeChars(encodeChars(""));
    words[56] = decodeChars(encodeChars(""));
    words[57] = decodeChars(encodeChars(""));
    words[58] = decodeChars(encodeChars(""));
    words[59] = decodeChars(encodeChars(""));
    words[60] = decodeChars(encodeChars(""));
    words[61] = decodeChars(encodeChars(""));
    words[62] = decodeChars(encodeChars(""));
    words[63] = decodeChars(encodeChars(""));
    words[64] = decodeChars(encodeChars(""));
    words[65] = decodeChars(encodeChars(""));
    words[66] = decodeChars(encodeChars(""));
    words[67] = decodeChars(encodeChars(""));
    words[68] = decodeChars(encodeChars(""));
    words[69] = decodeChars(encodeChars(""));
    words[70] = decodeChars(encodeChars(""));
    words[71] = decodeChars(encodeChars(""));
    words[72] = decodeChars(encodeChars(""));
    words[73] = decodeChars(encodeChars(""));
    words[74] = decodeChars(encodeChars(""));
    words[75] = decodeChars(encodeChars(""));
    words[76] = decodeChars(encodeChars(""));
    words[77] = decodeChars(encodeChars(""));
    words[78] = decodeChars(encodeChars(""));
    words[79] = decodeChars(encodeChars(""));
    words[80] = decodeChars(encodeChars(""));
    words[81] = decodeChars(encodeChars(""));
    words[82] = decodeChars(encodeChars(""));
    words[83] = decodeChars(encodeChars(""));
    words[84] = decodeChars(encodeChars(""));
    words[85] = decodeChars(encodeChars(""));
    words[86] = decodeChars(encodeChars(""));
    words[87] = decodeChars(encodeChars(""));
    words[88] = decodeChars(encodeChars(""));
    words[89] = decodeChars(encodeChars(""));
    words[90] = decodeChars(encodeChars(""));
    words[91] = decodeChars(encodeChars(""));
    words[92] = decodeChars(encodeChars(""));
    words[93] = decodeChars(encodeChars(""));
    words[94] = decodeChars(encodeChars(""));
    // Publishes the filled array. Because strings is final, this single assignment is the only one
    // it ever receives.
    strings = words;
  }

  /**
   * Copies the text into a new char array. Only a one-character input is changed, by XOR with the
   * character '#', before decodeChars applies its own key.
   */
  private static char[] encodeChars(String word){
    char[] wca=word.toCharArray();

    if(wca.length==1)
      wca[0]^='#';

    return wca;
  }

  // Undoes the per-position XOR masking of the string table.
  private static String decodeChars(char[] cbuf){
    // Works in place on the array from encodeChars, which is a fresh copy, so the original String
    // is never modified.
    for(int i=0,len=cbuf.length;i<len;i++) {
      int key;
      // The key repeats every five positions. For example, index 7 gives 7 % 5 = 2 and key 70, and
      // index 10 gives 0 and key 44.
      switch (i % 5) {
        case 0:
          key = 44;
          break;
        case 1:
          key = 115;
          break;
        case 2:
          key = 70;
          break;
        case 3:
          key = 85;
          break;
        default:
          key = 35;
          break;
      }
      // XOR is its own inverse, so applying the same key at the same position twice restores the
      // original character.
      cbuf[i] = (char) (cbuf[i] ^ key);
    }

    // Interning makes equal results share one instance, so table entries are identical to any
    // other interned string with the same content.
    return new String(cbuf).intern();
  }
}
