/*
 * Builds a settings tree node whose one tab holds a ManagerConnectionPanel titled with the
 * caller's label. It exposes the panel's configuration, its correctness check and its secure
 * choice. The icon, label and description come from the constructor rather than from decoded
 * constants.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.TabbedContentPanel;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;

class ManagerServiceNode extends TabbedContentPanel
        implements Verifiable, TreeItem {

    private final Icon icon;
    private final String label;
    private final String description;
    private final ManagerConnectionPanel editor;

    public ManagerServiceNode(EventContext context,
                              Icon icon, String label, String description,
                              boolean isShowDebugOption,
                              ManagerConfiguration configuration,
                              boolean isSecure) {
        super(context);

        Assert.notNull(icon);
        this.icon = icon;
        Assert.notNull(label);
        this.label = label;
        Assert.notNull(description);
        this.description = description;
        // The debug flag goes to the editor's constructor. The configuration and secure flag are
        // applied only after the tab exists.
        editor = new ManagerConnectionPanel(this.context, isShowDebugOption);
        addEditorTab();

        editor.setConfiguration(configuration);
        editor.setSecure(isSecure);
    }

    public ManagerConfiguration getConfiguration() {
        return editor.getConfiguration();
    }

    /**
     * Active means the editor's secure option is selected, which is the state the constructor sets
     * from isSecure.
     */
    public boolean isActive() {
        return editor.isSecureSelected();
    }

    public boolean isCorrect() {
        return editor.isCorrect();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String toString() {
        return label;
    }

    private void addEditorTab() {
        tabs.addTab(toString(), editor);
    }
}
