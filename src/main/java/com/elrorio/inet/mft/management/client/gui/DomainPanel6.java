package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * The log service of a domain: the service, chosen among the log service editors, and the log
 * configuration, applied together to the server.
 */
public final class DomainPanel6 extends DescriptorPanel {

    // the keys of these texts are hidden strings, as in the panels beside this one
    private static final String nameKey = "";
    private static final String titleKey = "";

    private ServiceDescriptor descriptor;
    private final ServiceTypePanel servicePanel;
    private final LogConfigurationPanel configurationPanel;
    private final Action applyAction;
    private final Action reloadAction;

    public DomainPanel6(EventContext context, DomainDescriptor domainDescriptor) throws Throwable {
        super(context, domainDescriptor.getName());
        descriptor = findLogService(domainDescriptor);
        servicePanel = new ServiceTypePanel(nameKey, titleKey, titleKey,
                new DescriptorEvent(this.context, domainDescriptor.getName(), LogServiceDescriptor.class)
                        .dispatch().getHandlers(), true);
        servicePanel.applyBorder();
        configurationPanel = new LogConfigurationPanel(this.context, domainDescriptor.getConfigurations());
        applyAction = new DeployServiceAction(this.context, this);
        reloadAction = new DelegatingAction(this.context, this);

        tabs.addTab(servicePanel.toString(), servicePanel);
        tabs.addTab(configurationPanel.toString(), wrapInScrollPane(configurationPanel));
        add(createButtonPanel(), BorderLayout.SOUTH);
        reload();
    }

    public ServiceDescriptor getDescriptor() {
        return servicePanel.getService();
    }

    public LogConfiguration getLogConfiguration() {
        return configurationPanel.getConfiguration();
    }

    public boolean isCorrect() {
        return servicePanel.isCorrect() && configurationPanel.isInputValid();
    }

    public void applyChanges() {
        descriptor = servicePanel.getService();
        configurationPanel.applyChanges();
    }

    public void reload() {
        if (descriptor != null) {
            servicePanel.setService(descriptor);
        }
        configurationPanel.loadFromConfiguration();
    }

    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem applyItem = new JMenuItem(applyAction);
        applyItem.setFont(applyItem.getFont().deriveFont(Font.PLAIN));
        menu.add(applyItem);
        JMenuItem reloadItem = new JMenuItem(reloadAction);
        reloadItem.setFont(reloadItem.getFont().deriveFont(Font.PLAIN));
        menu.add(reloadItem);
        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return null;
    }

    public String toString() {
        return servicePanel.toString();
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = UITools.createButtonsPanel(
                new JButton[] {new JButton(applyAction), new JButton(reloadAction)}, 2);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    private static ServiceDescriptor findLogService(DomainDescriptor domainDescriptor) {
        ServiceDescriptor[] services = domainDescriptor.getServiceDescriptors();
        for (int i = 0; i < services.length; i++) {
            if (services[i] instanceof LogServiceDescriptor) {
                return services[i];
            }
        }
        return null;
    }
}
