/*
 * Feeds account-deletion notifications from a domain into the inherited trigger machinery by
 * passing each event to fireEvent. The constructor registers the instance with the domain under a
 * handler class that is resolved by name, and destroy unregisters it under that same class.
 * Pairing each construction with a destroy call removes the registration. The class object is
 * looked up once and cached in the static handlerClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedHandler;
import com.elrorio.util.event.Event;

public class AccountDeletedListener extends AbstractTrigger
    implements AccountDeletedHandler
{

    private static final String className;

    public AccountDeletedListener(Domain domain)
    {
        super(domain);
        // Uses the domain field set by the superclass constructor, so registration must come after
        // super(domain).
        this.domain.bind((handlerClass != null ? handlerClass : (handlerClass = classForName(className))), this);
    }

    public void destroy()
    {
        domain.unbind((handlerClass != null ? handlerClass : (handlerClass = classForName(className))), this);
    }

    public void onAccountDeleted(AccountDeletedEvent event)
    {
        // The event is passed on unchanged, typed as the base Event.
        fireEvent((Event) event);
    }

    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException x)
        {
            // A class that cannot be found becomes an unchecked NoClassDefFoundError that carries
            // the original exception as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(x);
        }
    }

    static Class handlerClass;

    private static int keys[] = {
        0x41, 0x59, 0x4b, 0x78, 0x20
    };

    static 
    {
        className = decodeChars(prepareChars(""));
    }

    private static char[] prepareChars(String s)
    {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x20;
        return chars;
    }

    // XOR-decodes an encoded string constant
    private static String decodeChars(char raw[])
    {
        // Each character is XORed with the key at its index modulo 5, and the result is interned.
        for (int index = 0; index < raw.length; index++)
            raw[index] ^= keys[index % 5];

        return (new String(raw)).intern();
    }

}
