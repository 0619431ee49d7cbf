/*
 * Feeds file-rename events from a domain into the inherited trigger machinery through fireEvent.
 * The constructor registers the instance with the domain under a handler class that is resolved by
 * name, and destroy unregisters it under the same class. Pairing each construction with a destroy
 * call removes the registration. The class object is resolved once and cached in the static
 * handlerClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;

public class FileRenameListener extends AbstractTrigger
    implements FileRenameEvent.Handler
{

    private static final String className;

    public FileRenameListener(Domain domain)
    {
        super(domain);
        // Relies on the domain field set by the superclass constructor, so registration follows
        // super(domain).
        this.domain.bind((handlerClass != null ? handlerClass : (handlerClass = classForName(className))), this);
    }

    public void destroy()
    {
        domain.unbind((handlerClass != null ? handlerClass : (handlerClass = classForName(className))), this);
    }

    public void handle(FileRenameEvent event)
    {
        // The event is forwarded unchanged to the inherited firing logic.
        fireEvent(event);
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
        0x5f, 0x34, 0x18, 0x74, 0x3e
    };

    static 
    {
        className = decodeChars(prepareChars(""));
    }

    private static char[] prepareChars(String s)
    {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x3e;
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
