/*
 * Handler contract for receiving ResultEvent errors through onError.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ErrorHandler extends EventHandler {
   void onError(ResultEvent event);
}
