/*
 * Navigation tree whose root item is a ServiceTreeItem built from the event context and tab
 * registry. addNodes hangs a DomainTab's title panel under that root and its fourteen other panels
 * under the title panel. removeNodes takes them out again and finishes with the title panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.DomainTab;
import com.elrorio.inet.mft.management.client.DomainTabRegistry;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JComponent;

final class ClientNavigationPane extends TreeNavigationPane {

	/**
	 * The root item is fixed at construction, and tabs are added beneath it later through
	 * addNodes.
	 */
	public ClientNavigationPane(EventContext context, DomainTabRegistry registry) {
		super(new ServiceTreeItem(context, registry));
		setBorder(UITools.createRecommendedBorder());
	}

	/**
	 * The title panel must be added first because it is the parent passed to every later
	 * addComponent call.
	 */
	public void addNodes(DomainTab tab) {
		JComponent root = tab.getTitlePanel();
		addComponent(getRootComponent(), root);

		addComponent(root, tab.getContentPanel());
		addComponent(root, tab.getButtonPanel());
		addComponent(root, tab.getStatusPanel());
		addComponent(root, tab.getTablePanel());
		addComponent(root, tab.getFormPanel());
		addComponent(root, tab.getFilterPanel());
		addComponent(root, tab.getDetailsPanel());
		addComponent(root, tab.getSummaryPanel());
		addComponent(root, tab.getSettingsPanel());
		addComponent(root, tab.getLogPanel());
		addComponent(root, tab.getChartPanel());
		addComponent(root, tab.getHelpPanel());
		addComponent(root, tab.getMenuPanel());
		addComponent(root, tab.getFooterPanel());
	}

	/**
	 * The title panel, parent of the others, is removed last, after all fourteen child panels.
	 */
	public void removeNodes(DomainTab tab) {
		removeComponent(tab.getFooterPanel());
		removeComponent(tab.getMenuPanel());
		removeComponent(tab.getHelpPanel());
		removeComponent(tab.getChartPanel());
		removeComponent(tab.getLogPanel());
		removeComponent(tab.getSettingsPanel());
		removeComponent(tab.getDetailsPanel());
		removeComponent(tab.getSummaryPanel());
		removeComponent(tab.getFilterPanel());
		removeComponent(tab.getFormPanel());
		removeComponent(tab.getTablePanel());
		removeComponent(tab.getStatusPanel());
		removeComponent(tab.getButtonPanel());
		removeComponent(tab.getContentPanel());
		removeComponent(tab.getTitlePanel());
	}

}
