package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for NamedRequest events.
 */
public interface RequestHandler2 extends EventHandler {
    /** Called with each NamedRequest event */
    void visit(NamedRequest namedRequest);
}
