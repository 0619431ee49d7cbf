/*
 * Writes and reads a manager-configuration message. Its whole body is the configuration object,
 * stored and restored through XmlObjectAssembler. The message carries no other fields, so there is
 * no ordering to maintain. getMessageClass resolves the class name, computed at load, once and
 * caches it in a static field of SetManagerConfigurationMsg. The message reports type 9.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetManagerConfigurationMsg$Assembler implements ManagerMsgAssembler
    {
        private static final String className = decode(xorChars(""));

        public int getMessageType()
        {
            return 9;
        }

        public Class getMessageClass()
        {
            // Resolved only while the cached field is still null, so later calls skip the
            // Class.forName lookup.
            if (SetManagerConfigurationMsg.managerConfigMsgClass == null) 
              SetManagerConfigurationMsg.managerConfigMsgClass = SetManagerConfigurationMsg.classForName(className);
            return SetManagerConfigurationMsg.managerConfigMsgClass;
        }

        public void store(ManagerMsg message, OutputStream outputStream)
        throws IOException
        {
            XmlObjectAssembler.store(((SetManagerConfigurationMsg)message).getConfiguration(), outputStream);
        }

        public ManagerMsg restore(SessionContext sessionContext, long id, InputStream inputStream)
        throws IOException
        {
            // The restored object is cast to ManagerConfiguration, and a ClassCastException is
            // thrown if the stream holds another type.
            return new SetManagerConfigurationMsg(
                    sessionContext,
                    id,
                    (ManagerConfiguration)XmlObjectAssembler.restore(inputStream));
        }
        
        
        
    /**
     * Only a one-character array is changed, XORed with 97; any other length is returned as is.
     */
    private static char[] xorChars(final String s) {
     final char[] chars = s.toCharArray();
     if (chars.length == 1) {
      chars[0] ^= 97;
     }
     return chars;
    }
    
    // decodes the obfuscated string constants
    private static String decode(final char[] chars) {
     final int len = chars.length;
     // Keys cycle by index mod 5 through 26, 61, 52, 10, 97; for example, index 6 gives 6 % 5 = 1,
     // so that character is XORed with 61.
     for (int i = 0; i < len; i++) {
      switch (i % 5) {
       case 0:
        chars[i] ^= 26;
        break;
       case 1:
        chars[i] ^= 61;
        break;
       case 2:
        chars[i] ^= 52;
        break;
       case 3:
        chars[i] ^= 10;
        break;
       default:
        chars[i] ^= 97;
    }
    }
    return new String(chars).intern();
    }
    }
