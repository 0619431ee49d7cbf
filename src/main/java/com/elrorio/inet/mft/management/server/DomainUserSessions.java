package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent$Handler;
import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the sessions of the users logged in to a domain, so that a user can be disconnected.
 */
class DomainUserSessions implements UserLoginEvent.Handler, UserLogoutEvent$Handler {

    private final Map sessions = new HashMap();

    public DomainUserSessions(Domain domain) {
        Assert.notNull(domain);
        domain.bind(UserLoginEvent.class, this);
        domain.bind(UserLogoutEvent.class, this);
    }

    public synchronized void handle(UserLoginEvent event) {
        if (!event.isSuccess()) {
            return;
        }
        List list = (List) sessions.get(event.getUsername());
        if (list == null) {
            list = new ArrayList();
            sessions.put(event.getUsername(), list);
        }
        list.add(event.getSession());
    }

    public synchronized void handle(UserLogoutEvent event) {
        List list = (List) sessions.get(event.getUsername());
        if (list != null) {
            list.remove(event.getSession());
        }
    }

    public synchronized void disconnect(String login) {
        List list = (List) sessions.remove(login);
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            ((SessionContext) list.get(i)).close();
        }
    }
}
