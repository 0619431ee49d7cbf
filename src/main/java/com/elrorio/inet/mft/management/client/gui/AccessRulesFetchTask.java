package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetAccessRulesTask;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class AccessRulesFetchTask extends LongTaskBase {

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public AccessRulesFetchTask(EventContext eventContext, String name) {
        super(eventContext, new StringResource(eventContext, nameKey).toString(), new GetAccessRulesTask(eventContext, name));
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public IPAccessRule[] getRules2() {
        return ((GetAccessRulesTask) task).getRules2();
    }

    public AccessRulesFetchTask runAndWait() throws Throwable {
        start();
        assertSuccess();
        return this;
    }
    
    private static final String nameKey = decodeString(toXorChars(""));
    
    private static char[] toXorChars(String from) {
        char[] result = from.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'H';
        }
        return result;
    }
    
    private static String decodeString(char[] encoded) {
        char[] key = {'F', '#', '\u007F', '\u0005', 'H'};
        
        for (int i = 0; i < encoded.length; i++) {
            encoded[i] = (char) (encoded[i] ^ key[i % key.length]);
        }
        return new String(encoded).intern();        
    }    
}
