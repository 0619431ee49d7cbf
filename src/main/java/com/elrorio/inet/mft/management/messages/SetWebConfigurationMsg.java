/*
 * Holds a web configuration, an array of TaggedProperties resources and a byte array of logo data,
 * as a ManagerMsg with a context and id. createOutgoing fetches a new id through a GetIdRequest.
 * The assembler instead uses the public constructor with an id restored from the stream. The
 * static messageClass field is filled by SetWebConfigurationMsg$Assembler via load. accept
 * dispatches to a SetWebConfigurationMsg$Handler, and getName and getParametersString return text
 * from the decoded string table.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventHandler;

public class SetWebConfigurationMsg extends ManagerMsg
{

    /**
     * All three fields are final, and each is checked with Assert.notNull in the constructor
     * before it is assigned.
     */
    private final WebConfiguration configuration;
    private final TaggedProperties resources[];
    private final byte logoData[];
    static Class messageClass;
    private static final String strings[] = {decode(toMaskedChars("")),
            decode(toMaskedChars(""))};

    public static SetWebConfigurationMsg createOutgoing(SessionContext context,
                                                        WebConfiguration configuration,
                                                        TaggedProperties resources[],
                                                        byte logoData[])
    {
        // Fires a GetIdRequest on the given context and builds the message with the id it returns.
        return new SetWebConfigurationMsg(context, (new GetIdRequest(context)).fire().getId(), configuration, resources, logoData);
    }

    public SetWebConfigurationMsg(SessionContext context, long id,
                                  WebConfiguration configuration,
                                  TaggedProperties resources[],
                                  byte logoData[])
    {
        super(context, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(resources);
        this.resources = resources;
        Assert.notNull(logoData);
        this.logoData = logoData;
    }

    public WebConfiguration getConfiguration()
    {
        return configuration;
    }

    public TaggedProperties[] getResources()
    {
        return resources;
    }

    /**
     * Returns the stored array itself, so a caller's writes to it change the bytes the assembler
     * later writes.
     */
    public byte[] getLogoData()
    {
        return logoData;
    }

    public String getName()
    {
        return strings[0];
    }

    public String getParametersString()
    {
        // With id 7 the result is strings[1] followed by 7.
        return (new StringBuffer()).append(strings[1]).append(id).toString();
    }

    /**
     * A handler that does not implement SetWebConfigurationMsg$Handler makes the cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler)
    {
        ((SetWebConfigurationMsg$Handler) eventHandler).handle(this);
    }

    static Class load(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e)
        {
            // The ClassNotFoundException becomes the cause of an unchecked NoClassDefFoundError,
            // so the assembler's getMessageClass declares nothing.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toMaskedChars(String s)
    {
        char ac[] = s.toCharArray();
        // The extra XOR with 0x76 applies only to one-character strings.
        if (ac.length == 1)
        {
            ac[0] ^= 0x76;
        }
        return ac;
    }

    // Reverses the XOR masking applied to the embedded string constants.
    private static String decode(char ac[])
    {
        for (int i = 0; i < ac.length; i++)
        {
            int key;
            // Keys repeat every five characters: indexes 0 and 5 use 29, index 2 uses 31, and
            // index 4 takes the default 118.
            switch (i % 5)
            {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 118;
                    break;
            }
            ac[i] = (char) (ac[i] ^ key);
        }
        return (new String(ac)).intern();
    }
}
