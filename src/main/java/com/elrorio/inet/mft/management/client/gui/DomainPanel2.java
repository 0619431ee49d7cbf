/*
 * Groups fifteen panels for one domain behind the DomainTab interface. The constructor builds each
 * panel from the shared EventContext. Most panels also get the domain descriptor, while two get
 * only the domain name and one also gets the registry. Each getter returns one of these prebuilt
 * panels, and destroy releases them all. The getters return the same instance on every call,
 * including after destroy, so callers should stop using the panels once destroy has run.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.client.DomainTab;
import com.elrorio.inet.mft.management.client.DomainTabRegistry;
import com.elrorio.util.event.EventContext;

import javax.swing.JComponent;

public final class DomainPanel2 implements DomainTab {
    private final String domainName;
    private final StatisticsPanel settingsPanel;
    /**
     * Fully qualified to tell this gui-package DomainTab class apart from the imported client
     * DomainTab interface that this class implements.
     */
    private final com.elrorio.inet.mft.management.client.gui.DomainTab servicesPanel;
    private final DomainPanel sessionsPanel;
    private final DomainPanel6 usersPanel;
    private final DomainPanel4 eventsPanel;
    private final IPAccessPanel logsPanel;
    private final PasswordDomainPanel filesPanel;
    private final ConnectionLimitsPanel schedulesPanel;
    private final DomainTriggersPanel tasksPanel;
    private final ServiceTabPanel keysPanel;
    private final DomainNode reportsPanel;
    private final GroupsTabPanel statusPanel;
    private final ReportsPanel monitorPanel;
    private final DomainResourcesPanel alertsPanel;
    private final DirectoryMonitorPanel2 clientsPanel;

    /**
     * Panels are built in the order written, and any exception from one of their constructors
     * propagates, so the caller gets no DomainPanel2 at all.
     */
    public DomainPanel2(EventContext context, DomainDescriptor descriptor, DomainTabRegistry registry) throws Throwable {
        // The name is read once here, and getName returns this stored copy instead of asking the
        // descriptor again.
        domainName = descriptor.getName();
        // Unlike the other panels, this one is built from the domain name plus the tab registry
        // rather than from the descriptor.
        settingsPanel = new StatisticsPanel(context, descriptor.getName(), registry);
        servicesPanel = new com.elrorio.inet.mft.management.client.gui.DomainTab(context, descriptor);
        sessionsPanel = new DomainPanel(context, descriptor);
        usersPanel = new DomainPanel6(context, descriptor);
        monitorPanel = new ReportsPanel(context, descriptor);
        eventsPanel = new DomainPanel4(context, descriptor);
        logsPanel = new IPAccessPanel(context, descriptor);
        filesPanel = new PasswordDomainPanel(context, descriptor);
        schedulesPanel = new ConnectionLimitsPanel(context, descriptor);
        tasksPanel = new DomainTriggersPanel(context, descriptor);
        keysPanel = new ServiceTabPanel(context, descriptor);
        reportsPanel = new DomainNode(context, descriptor);
        statusPanel = new GroupsTabPanel(context, descriptor.getName());
        alertsPanel = new DomainResourcesPanel(context, descriptor);
        clientsPanel = new DirectoryMonitorPanel2(context, descriptor);
    }

    public String getName() {
        return domainName;
    }

    /**
     * Each getter returns one fixed field, so the field-to-slot mapping in these methods decides
     * where each panel appears; the field names do not.
     */
    public JComponent getTitlePanel() {
        return settingsPanel;
    }

    public JComponent getContentPanel() {
        return servicesPanel;
    }

    public JComponent getButtonPanel() {
        return sessionsPanel;
    }

    public JComponent getStatusPanel() {
        return usersPanel;
    }

    public JComponent getTablePanel() {
        return monitorPanel;
    }

    public JComponent getFormPanel() {
        return eventsPanel;
    }

    public JComponent getFilterPanel() {
        return logsPanel;
    }

    public JComponent getDetailsPanel() {
        return filesPanel;
    }

    public JComponent getSummaryPanel() {
        return schedulesPanel;
    }

    public JComponent getSettingsPanel() {
        return tasksPanel;
    }

    public JComponent getLogPanel() {
        return keysPanel;
    }

    public JComponent getChartPanel() {
        return reportsPanel;
    }

    public JComponent getHelpPanel() {
        return statusPanel;
    }

    public JComponent getMenuPanel() {
        return alertsPanel;
    }

    public JComponent getFooterPanel() {
        return clientsPanel;
    }

    /**
     * Calls destroy on every one of the fifteen panels, in a different order from construction; an
     * exception from one call skips the calls after it.
     */
    public void destroy() {
        settingsPanel.destroy();
        servicesPanel.destroy();
        sessionsPanel.destroy();
        usersPanel.destroy();
        monitorPanel.destroy();
        eventsPanel.destroy();
        logsPanel.destroy();
        filesPanel.destroy();
        schedulesPanel.destroy();
        tasksPanel.destroy();
        keysPanel.destroy();
        alertsPanel.destroy();
        reportsPanel.destroy();
        statusPanel.destroy();
        clientsPanel.destroy();
    }
}
