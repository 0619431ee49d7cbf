/*
 * Contract for one tab in the client window: it supplies its name and one Swing component for each
 * panel area, and, being Destroyable, it can be released.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.Destroyable;

import javax.swing.JComponent;

public interface DomainTab extends Destroyable {

    String getName();

    JComponent getTitlePanel();

    JComponent getContentPanel();

    JComponent getButtonPanel();

    JComponent getStatusPanel();

    JComponent getTablePanel();

    JComponent getFormPanel();

    JComponent getFilterPanel();

    JComponent getDetailsPanel();

    JComponent getSummaryPanel();

    JComponent getSettingsPanel();

    JComponent getLogPanel();

    JComponent getChartPanel();

    JComponent getHelpPanel();

    JComponent getMenuPanel();

    JComponent getFooterPanel();
}
