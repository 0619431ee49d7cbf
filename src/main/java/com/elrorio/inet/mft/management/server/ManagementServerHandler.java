/*
 * Serves management requests for accounts, groups and user kicks by turning each incoming message
 * into datastore events against a named domain and replying on the requesting session. The
 * constructor binds this handler to three event classes on the shared event context. Each new
 * client session then gets seven message classes bound to this handler and the message assemblers
 * registered. Domain payload and destroy events keep a per-domain map of user sessions, which the
 * kick handler uses to disconnect a login. Every message handler resolves the domain, replies with
 * ok, data or an error, and marks the message handled in a finally block.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainEventHandler;
import com.elrorio.inet.mft.datastore.AccountDeleteRequest;
import com.elrorio.inet.mft.datastore.AccountEvent;
import com.elrorio.inet.mft.datastore.AccountUpdateRequest;
import com.elrorio.inet.mft.datastore.AccountsListEvent;
import com.elrorio.inet.mft.datastore.CountEvent;
import com.elrorio.inet.mft.datastore.GroupUpdateRequest;
import com.elrorio.inet.mft.datastore.GroupsListEvent;
import com.elrorio.inet.mft.datastore.NameEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.AccountsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg$Handler;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.mft.management.messages.GroupsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.KickUserMsg;
import com.elrorio.inet.mft.management.messages.KickUserMsg$Handler;
import com.elrorio.inet.mft.management.messages.KickUserMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg$Handler;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg$Handler;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg$Assembler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * The message handlers and the domain map updates are synchronized on this instance, so they run
 * one at a time across all sessions; handle(ContextEvent2) is not synchronized and can run
 * alongside them.
 */
public class ManagementServerHandler extends ManagerRequestHandler implements ServerRequestHandler, DomainEventHandler, SessionEventHandler, GetAccountsMsg$Handler, StoreAccountMsg$Handler, DeleteAccountMsg.Handler, GetGroupsMsg$Handler, StoreGroupMsg$Handler, DeleteGroupMsg$Handler, KickUserMsg$Handler {

    /**
     * Registered with every new client session in handle(ContextEvent2), covering the request
     * types and the reply types AccountsMsg and GroupsMsg alike; one array is shared by all
     * sessions.
     */
    protected static final ManagerMsgAssembler[] ASSEMBLERS = new ManagerMsgAssembler[]{new GetAccountsMsg$Assembler(), new AccountsMsg$Assembler(), new StoreAccountMsg$Assembler(), new DeleteAccountMsg.Assembler(), new GetGroupsMsg$Assembler(), new GroupsMsg$Assembler(), new StoreGroupMsg$Assembler(), new DeleteGroupMsg$Assembler(), new KickUserMsg$Assembler()};
    /**
     * Keyed by domain name; a second payload event for the same name replaces the earlier
     * DomainUserSessions entry, and DomainDestroyedEvent removes it.
     */
    private final Map domainSessions = Collections.synchronizedMap(new HashMap<>());

    /**
     * Static caches filled lazily by loadClass on first use and shared by all instances; the null
     * check and assignment are not locked, but a repeated Class.forName for the same name returns
     * the same Class object.
     */
    static Class firstContextClass;
    static Class secondContextClass;
    static Class thirdContextClass;
    static Class firstSessionClass;
    static Class secondSessionClass;
    static Class thirdSessionClass;
    static Class fourthSessionClass;
    static Class fifthSessionClass;
    static Class sixthSessionClass;
    static Class seventhSessionClass;
    static Class unusedClass;
    static Class otherUnusedClass;

    /**
     * Indexed by position and used as log messages, error codes and class names; each entry is
     * built once, when the class is initialised, by passing its literal through decodeChars and
     * then decodeString.
     */
    private static final String[] labels = {decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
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
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public ManagementServerHandler(EventContext context) {
        super(context);
        logger.log(Level.INFO, labels[7]);
        // Later instances reuse the Class objects cached here by the first constructor call.
        eventContext.bind(firstContextClass == null ? (firstContextClass = loadClass(labels[9])) : firstContextClass, this);
        eventContext.bind(secondContextClass == null ? (secondContextClass = loadClass(labels[8])) : secondContextClass, this);
        eventContext.bind(thirdContextClass == null ? (thirdContextClass = loadClass(labels[6])) : thirdContextClass, this);
    }

    /**
     * Starts a fresh session tracker for the domain, so any sessions tracked under an earlier
     * domain with the same name are dropped from the map.
     */
    public synchronized void handle(PayloadEvent payloadevent) {
        Domain domain = payloadevent.getPayload();
        domainSessions.put(domain.getName(), new DomainUserSessions(domain));
    }

    /**
     * After this, a KickUserMsg naming this domain finds no entry in domainSessions and ends in
     * that handler's Throwable branch.
     */
    public synchronized void handle(DomainDestroyedEvent domaindestroyedevent) {
        domainSessions.remove(domaindestroyedevent.getDomain().getName());
    }

    /**
     * Runs for each new client session: binds seven message classes on that session to this
     * handler, then registers ASSEMBLERS, so management messages from that session reach the
     * handle methods below.
     */
    public void handle(ContextEvent2 contextevent2) {
        boolean shortCircuit = DomainDescriptorStore.shortCircuit;
        SessionContext sessioncontext = contextevent2.getClient();
        sessioncontext.bind(firstSessionClass == null ? (firstSessionClass = loadClass(labels[12])) : firstSessionClass, this);
        sessioncontext.bind(secondSessionClass == null ? (secondSessionClass = loadClass(labels[16])) : secondSessionClass, this);
        sessioncontext.bind(thirdSessionClass == null ? (thirdSessionClass = loadClass(labels[14])) : thirdSessionClass, this);
        sessioncontext.bind(fourthSessionClass == null ? (fourthSessionClass = loadClass(labels[10])) : fourthSessionClass, this);
        sessioncontext.bind(fifthSessionClass == null ? (fifthSessionClass = loadClass(labels[11])) : fifthSessionClass, this);
        sessioncontext.bind(sixthSessionClass == null ? (sixthSessionClass = loadClass(labels[13])) : sixthSessionClass, this);
        sessioncontext.bind(seventhSessionClass == null ? (seventhSessionClass = loadClass(labels[15])) : seventhSessionClass, this);
        registerAssemblers(sessioncontext, ASSEMBLERS);
        if (Event.handledCount != 0) {
            DomainDescriptorStore.shortCircuit = !shortCircuit;
        }
    }

    /**
     * Sends the account list and the results map from AccountLookupEvent together in one
     * AccountsMsg that carries the request id.
     */
    public synchronized void handle(GetAccountsMsg getaccounts) {
        try {
            Domain domain = findDescriptor(getaccounts.getDomainName());
            Account[] aaccount = new AccountsListEvent(domain).dispatch().getAccounts();
            Map lookupResults = new AccountLookupEvent(eventContext, domain).dispatch().getResults();
            new AccountsMsg(getaccounts.getSession(), getaccounts.getId(), aaccount, lookupResults).send();
        } catch (ServiceException serviceexception) {
            sendEmptyError(getaccounts.getSession(), getaccounts.getId());
        } catch (HandleException handleexception) {
            logger.log(Level.WARNING, labels[3], handleexception);
            sendError(getaccounts.getSession(), getaccounts.getId(), labels[4], "");
        } finally {
            // Runs on every path, including exceptions that are not caught here, so the message is
            // always marked handled.
            getaccounts.setHandled();
        }
    }

    /**
     * Creates or updates an account, with the limit check applied before the update; a
     * PermissionException from the try body is answered with an error whose details contain the
     * license type.
     */
    public synchronized void handle(StoreAccountMsg storeaccount) {
        try {
            Domain domain = findDescriptor(storeaccount.getDomainName());
            // only an account that does not exist yet is checked against the current count
            if (new AccountEvent(domain, storeaccount.getAccount().getLogin()).fire().getAccount() == null) {
                // The count is taken before the update, so it excludes the account being added;
                // for example, a domain that holds 5 accounts passes 5 to ConnectionLimitRequest.
                int i1 = new CountEvent(domain).dispatch().getCount();
                new ConnectionLimitRequest(eventContext, i1).request();
            }
            // Runs for new and existing accounts alike once the limit check, if any, has passed.
            new AccountUpdateRequest(domain, storeaccount.getAccount()).dispatch();
            sendOk(storeaccount.getSession(), storeaccount.getId());
        } catch (ServiceException serviceexception) {
            sendEmptyError(storeaccount.getSession(), storeaccount.getId());
        } catch (PermissionException permissionexception) {
            // The license type is looked up only on this error path and is placed ahead of a fixed
            // label in the error details.
            License license = new LicenseRequestEvent(eventContext).dispatch().getLicense();
            String s = new StringBuffer().append("").append(license.getType()).append("").append(labels[19]).toString();
            sendError(storeaccount.getSession(), storeaccount.getId(), labels[17], s);
        } catch (HandleException handleexception) {
            sendError(storeaccount.getSession(), storeaccount.getId(), labels[18], "");
        } finally {
            storeaccount.setHandled();
        }
    }

    /**
     * Deletion goes through AccountDeleteRequest with no limit check; failures are reported as in
     * the other handlers.
     */
    public synchronized void handle(DeleteAccountMsg deleteaccount) {
        try {
            Domain domain = findDescriptor(deleteaccount.getDomainName());
            new AccountDeleteRequest(domain, deleteaccount.getAccountName()).dispatch();
            sendOk(deleteaccount.getSession(), deleteaccount.getId());
        } catch (ServiceException serviceexception) {
            sendEmptyError(deleteaccount.getSession(), deleteaccount.getId());
        } catch (HandleException handleexception) {
            sendError(deleteaccount.getSession(), deleteaccount.getId(), labels[0], "");
        } finally {
            deleteaccount.setHandled();
        }
    }

    /**
     * Unlike GetAccountsMsg, a HandleException here is answered without being logged.
     */
    public synchronized void handle(GetGroupsMsg getgroups) {
        try {
            Domain domain = findDescriptor(getgroups.getDomainName());
            Group[] aagroup = new GroupsListEvent(domain).dispatch().getGroups();
            new GroupsMsg(getgroups.getSession(), getgroups.getId(), aagroup).send();
        } catch (ServiceException serviceexception) {
            sendEmptyError(getgroups.getSession(), getgroups.getId());
        } catch (HandleException handleexception) {
            sendError(getgroups.getSession(), getgroups.getId(), labels[1], "");
        } finally {
            getgroups.setHandled();
        }
    }

    /**
     * Stores the group as sent, through GroupUpdateRequest; there is no existence or limit check
     * as there is for accounts.
     */
    public synchronized void handle(StoreGroupMsg storegroup) {
        try {
            Domain domain = findDescriptor(storegroup.getDomainName());
            new GroupUpdateRequest(domain, storegroup.getGroup()).dispatch();
            sendOk(storegroup.getSession(), storegroup.getId());
        } catch (ServiceException serviceexception) {
            sendEmptyError(storegroup.getSession(), storegroup.getId());
        } catch (HandleException handleexception) {
            sendError(storegroup.getSession(), storegroup.getId(), labels[2], "");
        } finally {
            storegroup.setHandled();
        }
    }

    /**
     * Group deletion is carried out by firing a NameEvent with the group name, not by a dedicated
     * delete request.
     */
    public synchronized void handle(DeleteGroupMsg deletegroup) {
        try {
            Domain domain = findDescriptor(deletegroup.getDomainName());
            new NameEvent(domain, deletegroup.getGroupName()).fire();
            sendOk(deletegroup.getSession(), deletegroup.getId());
        } catch (ServiceException serviceexception) {
            sendEmptyError(deletegroup.getSession(), deletegroup.getId());
        } catch (HandleException handleexception) {
            sendError(deletegroup.getSession(), deletegroup.getId(), labels[5], "");
        } finally {
            deletegroup.setHandled();
        }
    }

    /**
     * Disconnects every session of a login in the domain. When the account is to stay enabled, it
     * is stored twice: once disabled before the disconnect and once re-enabled after it.
     */
    public synchronized void handle(KickUserMsg kickuser) {
        String s = kickuser.getDomainName();
        try {
            Domain domain = findDescriptor(s);
            Account account = new AccountEvent(domain, kickuser.getAccountName()).fire().getAccount();
            // the account is disabled while its sessions are closed
            account.setEnabled(false);
            new AccountUpdateRequest(domain, account).dispatch();
            ((DomainUserSessions) domainSessions.get(s)).disconnect(account.getLogin());
            // A true getDisableAccount leaves the account stored as disabled after the kick; false
            // restores it with a second update.
            if (!kickuser.getDisableAccount()) {
                account.setEnabled(true);
                new AccountUpdateRequest(domain, account).dispatch();
            }
            sendOk(kickuser.getSession(), kickuser.getId());
        } catch (ServiceException serviceexception) {
            sendEmptyError(kickuser.getSession(), kickuser.getId());
        } catch (Throwable throwable) {
            sendError(kickuser.getSession(), kickuser.getId(), labels[20], "");
        } finally {
            kickuser.setHandled();
        }
    }

    // a missing class surfaces as NoClassDefFoundError
    static Class loadClass(String s) {
        // The checked ClassNotFoundException becomes an Error, and sneakyThrow rethrows any
        // Throwable unchecked, so field initialisers and ternary expressions can call this without
        // a throws clause.
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns a new char array; XORs its one character with 0xc only when the input has exactly
     * one character, and otherwise leaves the contents unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0xc;
        }
        return ac;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5, cycling through five
     * values; for example, index 7 gives 7 % 5 = 2 and so uses 29. The result is interned, so
     * equal labels share one String.
     */
    private static String decodeString(char[] ac) {
        int length = ac.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 12;
                    break;
            }
            ac[i] = (char) (ac[i] ^ key);
        }
        return new String(ac).intern();
    }

    /**
     * T is inferred at the call site, so the cast is unchecked and t is rethrown as it is; the
     * RuntimeException return type lets callers write throw sneakyThrow(t), though the method
     * never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
