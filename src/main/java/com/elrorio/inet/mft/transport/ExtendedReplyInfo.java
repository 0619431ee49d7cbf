/*
 * Describes a reply by name, id and description. Builds its ConnectionHandshake for an
 * EventContext and exposes nullable Integer code and status values.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ConnectionHandshake;
import com.elrorio.util.event.EventContext;

public interface ExtendedReplyInfo {

    String getName();

    int getId();

    String getDescription();

    ConnectionHandshake createReply(EventContext context);

    Integer getCode();

    Integer getStatus();
}
