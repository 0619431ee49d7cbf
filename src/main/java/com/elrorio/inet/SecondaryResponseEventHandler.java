/*
 * Callback interface whose one method receives a ParameterRequest reply.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SecondaryResponseEventHandler extends EventHandler {

    public void onReply(ParameterRequest request);

}
