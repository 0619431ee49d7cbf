/*
 * Holds the triggers of an event service. getTriggers falls back to an empty array when none is
 * set, and setTriggers rejects a null array through Assert. The copy constructor builds a new
 * Trigger from each of the source's, and toString returns one string computed at class
 * initialization.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.mft.workflow.TriggerConfigurable;
import com.elrorio.inet.mft.workflow.TriggerSource;
import com.elrorio.util.Assert;

public class EventServiceDescriptor implements ServiceDescriptor, TriggerSource, TriggerConfigurable {
	
	private Trigger[] triggers;
	
	public EventServiceDescriptor(Trigger[] triggers) {
		setTriggers(triggers);
	}
	
	public EventServiceDescriptor() { }
	
	public EventServiceDescriptor(EventServiceDescriptor source) { 
		// Sized through getTriggers, so a source with no triggers yields an empty array and the
		// loop is skipped.
		this.triggers = new Trigger[source.getTriggers().length];
		for (int i = 0; i < this.triggers.length; i++) {
			// Each element is a new Trigger object built from the source's, so the copy shares
			// neither its array nor its elements' identity with the source.
			this.triggers[i] = new Trigger(source.triggers[i]);
		}
	}
	
	public Trigger[] getTriggers() {
		return this.triggers != null ? this.triggers : new Trigger[0];
	}
	
	public void setTriggers(Trigger[] triggers) {
		Assert.notNull(triggers);
		
		// Stores the caller's array without copying, so later edits to it show through
		// getTriggers.
		this.triggers = triggers;
	}

    private static final String text;
    static {
        text = xorDecode(toXorChars(""));
    }

    public String toString() {
        return text;
    }

    // First step of decoding an obfuscated string constant
    private static char[] toXorChars(String str) {
        char[] cs = str.toCharArray();
        if (cs.length == 1)
            cs[0] ^= '8';
        return cs;
    }

    // XORs each character with a key cycling over five values
    private static String xorDecode(char[] cs) {
        for (int j = 0; j < cs.length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 56;
                    break;
            }
            cs[j] = (char) (cs[j] ^ key);
        }
        return new String(cs).intern();
    }

}
