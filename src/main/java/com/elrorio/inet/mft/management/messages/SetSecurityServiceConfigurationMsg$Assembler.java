/*
 * Serializes SetSecurityServiceConfigurationMsg under type 155. The body is only the configuration
 * object, written and read back through XmlObjectAssembler; the id is supplied to restore from
 * outside.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetSecurityServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        // Pairs type code 155 with the class returned by getMessageClass.
        return 155;
    }

    public Class getMessageClass() {
        return SetSecurityServiceConfigurationMsg.class;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        // The cast throws ClassCastException if the message is of any other subclass.
        XmlObjectAssembler.store(((SetSecurityServiceConfigurationMsg) message).getConfiguration(), out);
    }

    public ManagerMsg restore(SessionContext context, long messageId, InputStream in) throws IOException {
        // A restored object that is not a SecurityServiceConfiguration fails this cast.
        SecurityServiceConfiguration configuration = (SecurityServiceConfiguration) XmlObjectAssembler.restore(in);
        return new SetSecurityServiceConfigurationMsg(context, messageId, configuration);
    }
}
