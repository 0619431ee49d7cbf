/*
 * A ListMsg subclass that adds nothing, so it reports the same name and is dispatched to a
 * ListMsg$Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class RefreshMsg extends ListMsg {

    public RefreshMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }
}
