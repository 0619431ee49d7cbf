/*
 * Writes a log-service update message, then reads it back in the same order: first the domain name
 * as a string, then the service descriptor, then the log configuration, each through
 * XmlObjectAssembler. Unlike the keystore assembler, nothing here wraps the parts in blocks of
 * their own. Each reader takes its part straight from the shared stream, so the order is the only
 * thing that keeps the parts apart. strings2 supplies both the extra argument for the string
 * helpers and the class name that getMessageClass resolves once and caches on SetLogServiceMsg.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetLogServiceMsg$Assembler implements ManagerMsgAssembler
    {
        /**
         * Index 0 is passed as the second argument to both writeString and readString, so both
         * ends use the same value; index 1 is the class name.
         */
        private final static String[] strings2 = new String[] { decode(xorChars("")), decode(xorChars(""))};

        public int getMessageType()
        {
            // Tag reported for this message kind; the keystore and manager-configuration
            // assemblers report 15 and 9.
            return 133;
        }

        public Class getMessageClass()
        {
            if (SetLogServiceMsg.logServiceMsgClass == null)
              SetLogServiceMsg.logServiceMsgClass = SetLogServiceMsg.classForName(strings2[1]);
            return SetLogServiceMsg.logServiceMsgClass;
        }

        public void store(ManagerMsg message, OutputStream outputStream)
        throws IOException
        {
            SetLogServiceMsg msg = (SetLogServiceMsg)message;
            // The order domain name, descriptor, configuration must match restore exactly, because
            // nothing marks where one part ends.
            ByteBlock.writeString(msg.getDomainName(), strings2[0], outputStream);
            XmlObjectAssembler.store(msg.getDescriptor(), outputStream);
            XmlObjectAssembler.store(msg.getConfiguration(), outputStream);
        }

        public ManagerMsg restore(SessionContext sessionContext, long id, InputStream inputStream)
        throws IOException
        {
            String domainName = ByteBlock.readString(inputStream, strings2[0]);
            // Each restored object is cast to its expected type, and a ClassCastException is
            // thrown if the stream holds a different type.
            ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(inputStream);
            LogConfiguration configuration = (LogConfiguration)XmlObjectAssembler.restore(inputStream);
            return new SetLogServiceMsg(sessionContext, id, domainName, descriptor, configuration);
        }

        /**
         * Only a one-character array is changed, XORed with 53; arrays of other lengths pass
         * through unchanged.
         */
        private static char[] xorChars(final String s) {
            final char[] chars = s.toCharArray();
            if (chars.length == 1) {
               chars[0] ^= 53;
            }
            return chars;
         }
         
        // decodes the obfuscated string constants
        private static String decode(final char[] chars) {
         final int len = chars.length;
         // Keys cycle by index mod 5 through 108, 12, 65, 8, 53; for example, index 9 gives 9 % 5
         // = 4, so that character is XORed with 53.
         for (int i = 0; i < len; i++) {
          switch (i % 5) {
           case 0:
            chars[i] ^= 108;
            break;
           case 1:
            chars[i] ^= 12;
            break;
           case 2:
            chars[i] ^= 65;
            break;
           case 3:
            chars[i] ^= 8;
            break;
           default:
            chars[i] ^= 53;
          }
          }
          return new String(chars).intern();
          }
          }
