/*
 * Management message that carries a domain name and a new description, both asserted non-null.
 * Outgoing messages take their id from a GetIdRequest fired on the session context, while the
 * assembler builds incoming ones with an id already read from the stream. getName and
 * getParametersString draw on a static string table built once when the class loads. accept hands
 * the message to a handler that must implement SetDomainParametersMsg$Handler. The assembler fills
 * the static messageClass field lazily through loadClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetDomainParametersMsg extends ManagerMsg {

    private final String domainName;
    private final String newDescription;
    
    public static SetDomainParametersMsg createOutgoing(SessionContext sessionContext, String domainName, String newDescription) {
        // Each outgoing message costs one fired GetIdRequest; its response supplies the id before
        // the constructor runs.
        return new SetDomainParametersMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId(), domainName, newDescription);
    }

    public SetDomainParametersMsg(SessionContext sessionContext, long messageId, String domainName, String newDescription) {
        super(sessionContext, messageId);
        // The assembler's store relies on these checks, since it writes both strings without
        // testing them for null.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(newDescription);
        this.newDescription = newDescription;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getNewDescription() {
        return newDescription;
    }

    public String getName() {
        return encodedStrings[0];
    }

    public String getParametersString() {
        // Appends the decimal form of the inherited id to the table's second entry; id 42, for
        // example, yields that entry followed by "42".
        return new StringBuffer().append(encodedStrings[1]).append(id).toString();
    }

    /**
     * The cast throws ClassCastException when the handler does not implement
     * SetDomainParametersMsg$Handler.
     */
    protected void accept(EventHandler eventHandler) {
        ((SetDomainParametersMsg$Handler) eventHandler).handle(this);
    }

    /**
     * Stays null until SetDomainParametersMsg$Assembler.getMessageClass first stores the loaded
     * class here.
     */
    static Class messageClass;

    private static final String[] encodedStrings = {unmaskToString(toMaskedChars("")), unmaskToString(toMaskedChars(""))};

    // Applies the single-character mask before unmasking
    private static char[] toMaskedChars(String string) {
		char[] chars = string.toCharArray();

		// Only single-character input gets this XOR; the array is then rewritten in place by
		// unmaskToString.
		if (chars.length == 1) {
			chars[0] ^= 0x74;
		}

		return chars;

	}

	// XORs each character with a repeating five-value key
	private static String unmaskToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			int hider;
			// Position i uses key i % 5, so position 6 takes the case-1 value.
			switch (i % 5) {
				case 0:
					hider = 118;
					break;
				case 1:
					hider = 96;
					break;
				case 2:
					hider = 55;
					break;
				case 3:
					hider = 50;
					break;
				default:
					hider = 116;
					break;
			}
			chars[i] = (char)(chars[i] ^ hider);
		}
		return (new String(chars)).intern();
	}

    /**
     * ClassNotFoundException becomes a NoClassDefFoundError with the original as its cause, and
     * the outer catch rethrows every throwable unchecked.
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
        // T is erased, so the original throwable is thrown unchanged; the RuntimeException return
        // type only lets callers write throw rethrow(t).
        throw (T) throwable;
    }
}
