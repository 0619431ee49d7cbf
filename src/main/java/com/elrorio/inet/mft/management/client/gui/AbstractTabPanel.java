/*
 * Builds a single tab whose scrollable content is a StandardPanel of name/value labels, and titles
 * it with the string resource that titleKey names in the event context. The panel is placed in the
 * tab when the object is built, so callers add labels afterwards with addLabel and end with
 * finish.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.ContentLabel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class AbstractTabPanel extends TabbedContentPanel {

    protected final String titleKey;
    protected final StandardPanel panel;

    protected AbstractTabPanel(EventContext context, java.lang.String titleKey) {
        super(context);
        this.titleKey = titleKey;

        this.panel = new StandardPanel();
        panel.setBorder(UITools.createRecommendedBorder());
        // toString reads titleKey to get the tab title, so titleKey must be assigned before this
        // line.
        tabs.addTab(toString(), createScrollContent());
    }

    public void addLabel(java.lang.String name, java.lang.String value) {
        panel.addLabel(new ContentLabel(name, value));
    }

    public void finish() {
        panel.finish();
    }

    public java.lang.String toString() {
        return new StringResource(context, titleKey).toString();
    }

    private JComponent createScrollContent() {
        JPanel scrollContent = new JPanel(new BorderLayout());
        // The scroll pane wraps the same panel that addLabel fills, so labels added after
        // construction still appear in this tab.
        JScrollPane scrollPane = new JScrollPane(panel);
        scrollContent.add(scrollPane);
        scrollContent.setBorder(UITools.createRecommendedBorder());
        return scrollContent;
    }
}
