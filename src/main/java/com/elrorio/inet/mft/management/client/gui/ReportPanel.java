package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.client.InitDataEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SelectableList;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The settings of a new report: its name, description, the user it is limited to, and the
 * metrics it computes among those the server offers.
 */
final class ReportPanel extends AbstractWizardPanel {

    // the keys of these texts are hidden strings, as in the panels beside this one
    private static final String nameLabelKey = "";
    private static final String descriptionLabelKey = "";
    private static final String usernameLabelKey = "";
    private static final String metricsLabelKey = "";
    private static final String nameRequiredKey = "";
    private static final String metricsRequiredKey = "";
    private static final String errorTitleKey = "";

    private final JTextField nameField = new JTextField(25);
    private final JTextField descriptionField = new JTextField(25);
    private final JTextField usernameField = new JTextField(25);
    private final SelectableList metricsList;

    public ReportPanel(EventContext context) {
        super(context, new StandardPanel());
        metricsList = new SelectableList(new InitDataEvent(context).dispatch().getMetrics(), true);
        StandardPanel content = (StandardPanel) contentPanel;
        content.addTextField(new MarkedLabel(new StringResource(context, nameLabelKey).toString()), nameField);
        content.addTextField(new JLabel(new StringResource(context, descriptionLabelKey).toString()), descriptionField);
        content.addTextField(new JLabel(new StringResource(context, usernameLabelKey).toString()), usernameField);
        content.addList(new MarkedLabel(new StringResource(context, metricsLabelKey).toString()), metricsList);
        content.finish();
    }

    public Report buildReport() {
        Report report = new Report();
        report.setName(nameField.getText());
        report.setDescription(descriptionField.getText());
        report.setUsername(usernameField.getText());
        Object[] selected = metricsList.getSelected();
        report.setMetricses((Metrics[]) Arrays.asList(selected).toArray(new Metrics[selected.length]));
        return report;
    }

    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(nameField, new StringResource(context, nameRequiredKey).toString());
            UIAssert.isTrue(metricsList.getSelected().length > 0, metricsList,
                    new StringResource(context, metricsRequiredKey).toString());
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }
}
