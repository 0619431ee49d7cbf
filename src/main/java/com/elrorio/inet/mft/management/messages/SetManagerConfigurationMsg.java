/*
 * Message whose only payload is a ManagerConfiguration. createOutgoing fetches a fresh id through
 * GetIdRequest. The assembler's restore uses the constructor with the received id. accept
 * dispatches to a SetManagerConfigurationMsg$Handler. Here getName returns strings[0] and
 * getParametersString starts with strings[1], the reverse of the other two message classes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetManagerConfigurationMsg extends ManagerMsg
{
    private final ManagerConfiguration configuration;

    public static SetManagerConfigurationMsg createOutgoing(SessionContext sessionContext, ManagerConfiguration configuration)
    {
        // Fires a GetIdRequest on the same session context to obtain the new message's id.
        return new SetManagerConfigurationMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId(), configuration);
    }

    public SetManagerConfigurationMsg(SessionContext sessionContext, long id, ManagerConfiguration configuration)
    {
        super(sessionContext, id);
        
        // The configuration goes through Assert.notNull before it is stored; store would otherwise
        // hand null to XmlObjectAssembler.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public ManagerConfiguration getConfiguration()
    {
        return configuration;
    }

    public String getName()
    {
        return strings[0];
    }

    public String getParametersString()
    {
        // Produces strings[1] followed by the decimal id; for id 3, that is strings[1] + "3".
        return new StringBuffer(strings[1])
                .append(id).toString();
    }

    /**
     * The cast throws ClassCastException unless the handler implements
     * SetManagerConfigurationMsg$Handler.
     */
    protected void accept(EventHandler evtHandler)
    {
        ((SetManagerConfigurationMsg$Handler)evtHandler).handle(this);
    }

    // cached message class, resolved lazily by the assembler
    static Class managerConfigMsgClass;
    private final static String[] strings = new String[] { decode(xorChars("")), decode(xorChars(""))};
    
    
    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError with the cause attached.
     */
    static Class classForName(final String f) {
    	      try { return Class.forName(f); }
    	      catch (final ClassNotFoundException e) {
    	         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    	      }
    	   }
    	   
    	/**
    	 * Only a one-character array is changed, XORed with 113; other lengths pass through.
    	 */
    	private static char[] xorChars(final String s) {
    	      final char[] chars = s.toCharArray();
    	      if (chars.length == 1) {
    	         chars[0] ^= 113;
    	      }
    	      return chars;
    	   }
          
    // decodes the obfuscated string constants
    private static String decode(final char[] chars) {
     final int len = chars.length;
     // Keys cycle by index mod 5 through 59, 25, 23, 51, 113; for example, index 4 uses 113.
     for (int i = 0; i < len; i++) {
      switch (i % 5) {
       case 0:
        chars[i] ^= 59;
        break;
       case 1:
        chars[i] ^= 25;
        break;
       case 2:
        chars[i] ^= 23;
        break;
       case 3:
        chars[i] ^= 51;
        break;
       default:
        chars[i] ^= 113;
      }
      }
      return new String(chars).intern();
      }
      }
