package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

/**
 * Base of the messages made from the requests of a WebDAV client, one per request method.
 */
public abstract class WebDavMsg extends WebMsg{
    protected WebDavMsg(RequestContext request,ResponseContext response){
        super(request,response);
    }

    public String getParametersString(){
        return "";
    }
}
