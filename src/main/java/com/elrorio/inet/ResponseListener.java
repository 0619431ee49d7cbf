package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseListener extends EventHandler {
  void onResponse(LongParameter parameter);
}
