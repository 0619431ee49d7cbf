package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;

/**
 * A row of the action context table: the context and the description shown beside it.
 */
final class ActionContextRow {
    final ActionContext actionContext;
    final String description;

    ActionContextRow(ActionContext actionContext, String description) {
        this.actionContext = actionContext;
        this.description = description;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (this.getClass() != o.getClass()))
            return false;
        return this.actionContext.equals(((ActionContextRow) o).actionContext);
    }

    public int hashCode() {
        return this.actionContext.hashCode();
    }
}
