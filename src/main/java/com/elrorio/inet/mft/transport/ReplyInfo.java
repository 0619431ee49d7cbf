/*
 * Describes a reply by name, id and description and builds its AbstractCommandHandler for a given
 * EventContext.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ssl.AbstractCommandHandler;
import com.elrorio.util.event.EventContext;

public interface ReplyInfo {

    String getName();

    int getId();

    String getDescription();

    AbstractCommandHandler createReply(EventContext context);

}
