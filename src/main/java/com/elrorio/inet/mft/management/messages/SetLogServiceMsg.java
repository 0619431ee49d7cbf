/*
 * Message carrying a domain name, a service descriptor and a log configuration. createOutgoing
 * gives it a fresh id from a GetIdRequest. The assembler's restore rebuilds it with the id it
 * received. accept casts the handler to SetLogServiceMsg$Handler and calls it. getName and
 * getParametersString use a strings array built at class load by xorChars and decode. The static
 * logServiceMsgClass is filled in by the assembler on first use.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetLogServiceMsg extends ManagerMsg
{
    private final String domainName;
    private final ServiceDescriptor descriptor;
    private final LogConfiguration configuration;

    public static SetLogServiceMsg createOutgoing(SessionContext sessionContext, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration)
    {
        // The id comes from firing a GetIdRequest on the same session context; restored messages
        // keep their transmitted id instead.
        return new SetLogServiceMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId(), domainName, descriptor, configuration);
    }

    public SetLogServiceMsg(SessionContext sessionContext, long id, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration)
    {
        super(sessionContext, id);

        // Each argument goes through Assert.notNull before it is assigned. store writes all three
        // parts, so a null part would fail there at the latest.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public ServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    public LogConfiguration getConfiguration()
    {
        return configuration;
    }

    public String getName()
    {
        return strings[1];
    }

    public String getParametersString()
    {
        // Produces strings[0] followed by the decimal id; for id 7, that is strings[0] + "7".
        return new StringBuffer(strings[0])
                .append(id).toString();
    }

    /**
     * The cast throws ClassCastException unless the handler implements SetLogServiceMsg$Handler.
     */
    protected void accept(EventHandler evtHandler)
    {
        ((SetLogServiceMsg$Handler)evtHandler).handle(this);
    }
    
    // cached message class, resolved lazily by the assembler
    static Class logServiceMsgClass;
    /**
     * Built at class load: index 0 is the prefix for getParametersString, and index 1 is returned
     * by getName.
     */
    private final static String[] strings = new String[] { decode(xorChars("")), decode(xorChars(""))};
    
    
    /**
     * Converts ClassNotFoundException into NoClassDefFoundError with the cause attached, so the
     * caller sees an unchecked error.
     */
    static Class classForName(final String f) {
        try { return Class.forName(f); }
        catch (final ClassNotFoundException e) {
           throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
     }
     
     /**
      * Only a one-character array is changed, XORed with 0x30; arrays of other lengths pass
      * through.
      */
     private static char[] xorChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
           chars[0] ^= 0x30;
        }
        return chars;
     }
     
    // decodes the obfuscated string constants
    private static String decode(final char[] chars) {
     final int len = chars.length;
     // Keys cycle by index mod 5 through 24, 3, 8, 34, 48; for example, index 3 uses 34.
     for (int i = 0; i < len; i++) {
      switch (i % 5) {
       case 0:
        chars[i] ^= 24;
        break;
       case 1:
        chars[i] ^= 3;
        break;
       case 2:
        chars[i] ^= 8;
        break;
       case 3:
        chars[i] ^= 34;
        break;
       default:
        chars[i] ^= 48;
      }
      }
      return new String(chars).intern();
      }
      }
