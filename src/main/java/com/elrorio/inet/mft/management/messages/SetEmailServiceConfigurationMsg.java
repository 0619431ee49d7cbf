/*
 * Management message that carries an email service configuration together with a Properties set,
 * both asserted non-null. Outgoing instances take their id from a GetIdRequest fired on the
 * session context. Incoming instances are created by the assembler after both XML objects have
 * been read. getName and getParametersString use a static two-entry table built at class load, and
 * accept dispatches to a SetEmailServiceConfigurationMsg$Handler. The static messageClass is
 * filled lazily by the assembler via loadClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

public class SetEmailServiceConfigurationMsg extends ManagerMsg {

    private final EmailServiceConfiguration configuration;
    /**
     * Holds the Properties passed in, and the getter returns that same object, so callers that
     * change it change the message.
     */
    private final Properties properties;
    
    public static SetEmailServiceConfigurationMsg createOutgoing(SessionContext sessionContext, EmailServiceConfiguration configuration, Properties properties) {
        // The id comes from the response to a GetIdRequest fired before construction, one request
        // per outgoing message.
        return new SetEmailServiceConfigurationMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId(), configuration, properties);
    }
    
    public SetEmailServiceConfigurationMsg(SessionContext sessionContext, long id, EmailServiceConfiguration configuration, Properties properties) {
        super(sessionContext, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
        // Both arguments are asserted before assignment; the assembler hands them to
        // XmlObjectAssembler without checking them itself.
        Assert.notNull(properties);
        this.properties = properties;
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }
    
    public Properties getProperties() {
        return properties;
    }
    
    public String getName() {
        return encodedStrings[0];
    }

    public String getParametersString() {
        // Only the id is appended to the table's second entry; for example, id 7 yields that entry
        // followed by "7", and neither the configuration nor the properties appear.
        return new StringBuffer().append(encodedStrings[1]).append(id).toString();
    }

    /**
     * The cast throws ClassCastException when the handler does not implement
     * SetEmailServiceConfigurationMsg$Handler.
     */
    protected void accept(EventHandler eventHandler) {
        ((SetEmailServiceConfigurationMsg$Handler) eventHandler).handle(this);
    }

    /**
     * Stays null until SetEmailServiceConfigurationMsg$Assembler.getMessageClass stores the loaded
     * class here.
     */
    static Class messageClass;

    private static final String[] encodedStrings = {unmaskToString(toMaskedChars("")), unmaskToString(toMaskedChars(""))};

    // Applies the single-character mask before unmasking
    private static char[] toMaskedChars(String string) {
			char[] chars = string.toCharArray();

			// A one-character input is XORed once more here; toCharArray returns a copy, so the
			// literal itself is untouched.
			if (chars.length == 1) {
				chars[0] ^= 0x2d;
			}

			return chars;

		}

		// XORs each character with a repeating five-value key
		private static String unmaskToString(char[] chars) {
			for (int i = 0, len = chars.length; i < len; i++) {
				int hider;
				// Position i takes key i % 5, so position 8 uses the case-3 value.
				switch (i % 5) {
					case 0:
						hider = 21;
						break;
					case 1:
						hider = 40;
						break;
					case 2:
						hider = 26;
						break;
					case 3:
						hider = 4;
						break;
					default:
						hider = 45;
						break;
				}
				chars[i] = (char)(chars[i] ^ hider);
			}
			return (new String(chars)).intern();
		}

    /**
     * ClassNotFoundException is wrapped in NoClassDefFoundError with its cause kept; the outer
     * catch rethrows every throwable without a checked declaration.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError().initCause(cnfe);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // Erasure makes the cast a no-op, so the throwable propagates unchanged; the return type
        // exists only so callers can write throw rethrow(t).
        throw (T) throwable;
    }
}
