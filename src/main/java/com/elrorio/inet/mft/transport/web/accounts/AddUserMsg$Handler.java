package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.util.event.EventHandler;

public interface AddUserMsg$Handler extends EventHandler {

  void handle(AddUserMsg msg);
}
