package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Handler contract that receives StatisticsEvent instances through a single handle method.
 */
public interface StatisticsEventHandler extends EventHandler {
    void handle(StatisticsEvent event);
}
