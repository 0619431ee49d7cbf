/*
 * Deletes a named account template in a domain on the management server. Both names must be
 * non-null at construction. execute connects, registers the template-delete assembler on the new
 * session and sends the request, failing with an exception if the reply is missing or of an
 * unexpected type.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteAccountTemplateTask extends ManagerTask {

	private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
		new DeleteAccountTemplateMsg.Assembler()
	};

	private final String domain;
	private final String template;

	public DeleteAccountTemplateTask(EventContext context, String domain, String template) {
		super(context);
		Assert.notNull(domain);
		this.domain = domain;
		Assert.notNull(template);
		this.template = template;
	}

	protected void execute() throws Exception {
		SessionContext session = createConnection();
		registerAssemblers(session, assemblers);
		send(DeleteAccountTemplateMsg.createOutgoing(session, domain, template));
	}

}
