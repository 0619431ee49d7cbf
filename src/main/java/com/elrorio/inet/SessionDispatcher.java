/*
 * Keeps a synchronized list of SessionClient channels and routes each ChannelOpenMessage to the
 * channel whose port equals an id read from the request data. openChannel reuses the registered
 * channel for a port or creates and registers a new one, and unregister removes a channel. In
 * create, any failure along the way becomes a ChannelOpenFailure reply instead of an exception.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the open channels and dispatches requests to
 * them by port.
 */
public class SessionDispatcher
    implements ResponseFactory2
{
    public static final String NAME = decryptString(decryptChars(""));
    /**
     * The synchronized wrapper guards each single call. Iterating over it still needs the list's
     * own lock, which findChannel takes.
     */
    private final List channels = Collections.synchronizedList(new ArrayList());

    private static final String lookupStrings = decryptString(decryptChars(""));

    private static char[] decryptChars(String value0) {
        char[] value = value0.toCharArray();
        if (value.length == 1) {
            value[0] ^= 0x5a;
        }
        return value;
    }

    /**
     * XORs each char in place with a key that cycles through five values by index modulo 5, then
     * interns the result.
     */
    private static String decryptString(char[] value) {
        for (int i = 0, _bound = value.length; i < _bound; i++) {
            value[i] ^= (char) i % 5 == 0 ? 40 : (char) i % 5 == 1 ? 41 :
                    (char) i % 5 == 2 ? 52 : (char) i % 5 == 3 ? 25 : 90;
            _bound = value.length;
        }
        return new String(value).intern();
    }

    public SessionDispatcher()
    {
    }

    /**
     * Any exception becomes a ChannelOpenFailure sent to the request's sender channel with code 1.
     * This covers unreadable data, an unknown port, or an error from notifyWaiters.
     */
    public Message create(ChannelOpenMessage request, AbstractSession environment)
    {
        try
        {
            return findChannel(readChannelId(request)).notifyWaiters(request);
        }
        catch(Exception e)
        {
            return new ChannelOpenFailure(request.getSenderChannel(), 1, "", "");
        }
    }

    private int readChannelId(ChannelOpenMessage request)
        throws IOException
    {
        // The data starts with a text field, which is read and discarded to reach the int after
        // it. That int is matched against channel ports.
        ByteArrayInputStream request_data = new ByteArrayInputStream(request.getData());
        ByteBlock.readText(request_data);
        return LongCodec.readInt(request_data);
    }

    private SessionClient findChannel(int id)
        throws WrappedIOException
    {
        // Holding the list's lock for the whole iteration keeps a concurrent add or remove from
        // causing ConcurrentModificationException.
        synchronized(channels)
        {
            Iterator iterator = channels.iterator();
            SessionClient channel;
            do
            {
                if(!iterator.hasNext())
                    break;
                channel = (SessionClient)iterator.next();
                if(id == channel.getPort())
                    return channel;
            } while(true);
        }
        // Reached only when no channel's port equals id. The message is lookupStrings followed by
        // the id.
        throw new WrappedIOException((new StringBuffer()).append(lookupStrings).append(id).toString());
    }

    /**
     * If a channel already exists for the port, it is returned even when address or session
     * differ. Otherwise a new channel is created and registered.
     */
    public SessionClient openChannel(InetAddress address, int port, AbstractSession session)
        throws IOException, WrappedIOException
    {
        SessionClient channel;
        try
        {
            channel = findChannel(port);
        }
        catch(WrappedIOException e)
        {
            // no channel registered for this port yet
            channel = null;
        }
        if(channel == null)
        {
            channel = new SessionClient(address, port, session);
            register(channel);
        }
        return channel;
    }

    /**
     * Null clients are rejected by Assert before they reach the list.
     */
    private void register(SessionClient client)
    {
        Assert.notNull(client);
        channels.add(client);
    }

    public void unregister(SessionClient client)
    {
        Assert.notNull(client);
        channels.remove(client);
    }
}
