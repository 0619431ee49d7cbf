/*
 * Event handler callback that receives each SignedKeyEvent through onResult.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler5 extends EventHandler {

   void onResult(SignedKeyEvent e);

}
