package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * A callback for result events.
 */
public interface ReplyEventHandler2 extends EventHandler {
  
  /**
   * Handles result events.
   *
   * @param r the result
   */
  void onResult(ResultEvent5 r);

}
