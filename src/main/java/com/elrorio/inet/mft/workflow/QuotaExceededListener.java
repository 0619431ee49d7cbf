/*
 * Feeds file-transfer quota-exceeded notifications from a domain into the inherited trigger
 * machinery by passing each one to fireEvent. The constructor registers the instance with the
 * domain under a handler class that is resolved by name, and destroy unregisters it under the same
 * class. Pairing each construction with a destroy call removes the registration. The class object
 * is looked up once and cached in the static handlerClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededHandler;
import com.elrorio.util.event.Event;

public class QuotaExceededListener extends AbstractTrigger
    implements FileTransferQuotaExceededHandler
{

    private static final String className;

    public QuotaExceededListener(Domain domain)
    {
        super(domain);
        // Uses the domain field set by the superclass constructor, so registration has to come
        // after super(domain).
        this.domain.bind((handlerClass != null ? handlerClass : (handlerClass = classForName(className))), this);
    }

    public void destroy()
    {
        domain.unbind((handlerClass != null ? handlerClass : (handlerClass = classForName(className))), this);
    }

    public void onFileTransferQuotaExceeded(FileTransferQuotaExceededEvent event)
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
            // A missing class becomes an unchecked NoClassDefFoundError with the original
            // exception as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(x);
        }
    }

    static Class handlerClass;

    private static int keys[] = {
        0x69, 0x6b, 0x49, 0x42, 0x6f
    };

    static 
    {
        className = decodeChars(prepareChars(""));
    }

    private static char[] prepareChars(String s)
    {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x6f;
        return chars;
    }

    // XOR-decodes an encoded string constant
    private static String decodeChars(char raw[])
    {
        // Characters are XORed with keys cycling by index modulo 5, and the result is interned.
        for (int index = 0; index < raw.length; index++)
            raw[index] ^= keys[index % 5];

        return (new String(raw)).intern();
    }

}
