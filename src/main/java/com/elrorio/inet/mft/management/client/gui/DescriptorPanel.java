/*
 * Abstract base for tabbed panels that carry a display name and an id. The id is obtained once, at
 * construction, by firing a GetIdRequest on the event context. Subclasses get getName and getId
 * and may override the empty destroy().
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;

public abstract class DescriptorPanel extends TabbedContentPanel
        implements Identifiable, PopupMenuOwner, TreeItem, Destroyable {

    protected final String name;
    protected final String id;
    public static int counter;

    protected DescriptorPanel(EventContext eventContext, String name) {
        super(eventContext);
        // A null name is rejected, and the id is fixed for the panel's lifetime.
        Assert.notNull(name);
        this.name = name;
        id = (new GetIdRequest(context)).fire().getId().toString();
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void destroy() {
    }
}
