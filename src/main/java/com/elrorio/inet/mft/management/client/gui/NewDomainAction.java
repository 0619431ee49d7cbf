/*
 * Creates a new domain from a setup wizard and opens a tab for it. actionPerformed loads the web
 * configuration and shows the wizard, then builds a DomainDescriptor from the wizard's choices. It
 * checks each chosen service against a permission request and the allowed classes, adds the
 * allowed default services, attaches the loaded configurations and runs a DomainTask, then creates
 * and toggles the tab. A failure at any of these steps is reported and the wizard is shown again,
 * and cancelling ends the action.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.DomainTab;
import com.elrorio.inet.mft.management.client.DomainTabRegistry;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

final class NewDomainAction extends ContextAction {

  static Class configurationClass;
  private static final String serviceRejectedMessage;
  private static final String versionKey;
  private static final String notificationTitle;
  private static final String actionDescription;
  private static final String permissionMessage;
  private static final String duplicateMessage;
  private static final String actionName;
  /**
   * These services are added to a new domain when their class is in the allowed list. The array
   * and its descriptor objects are created once, when the class loads.
   */
  private static final ServiceDescriptor[] defaultServices;
  private static final String[] strings;

  static {
    serviceRejectedMessage = decode(prepare(""));
    versionKey = decode(prepare(""));
    notificationTitle = decode(prepare(""));
    actionDescription = decode(prepare(""));
    permissionMessage = decode(prepare(""));
    duplicateMessage = decode(prepare(""));
    actionName = decode(prepare(""));
    strings = new String[]{decode(prepare("")), decode(prepare(""))};
    defaultServices = new ServiceDescriptor[]{new StatisticsServiceDescriptor(), new ReportServiceDescriptor(), new ResourceServiceDescriptor(), new EventServiceDescriptor(), new AccountAuthenticationServiceDescriptor(), new IPAccessServiceDescriptor(), new DirectoryMonitorServiceDescriptor(), new PasswordServiceDescriptor(), new AccountTemplateServiceDescriptor()};
  }

  private static char[] prepare(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      char c = chars[0];
      chars[0] = (char) (c ^ 71);
    }
    return chars;
  }

  // Reverses the XOR masking applied to string constants.
  private static String decode(char[] chars) {
    char[] ca = chars;
    int len = chars.length;
    for (int i = 0; (len = len) > i; i++) {
      char c = ca[i];
      char k;
      switch (i % 5) {
        case 0:
          k = 'N';
          break;
        case 1:
          k = 'V';
          break;
        case 2:
          k = '\006';
          break;
        case 3:
          k = '{';
          break;
        default:
          k = 'G';
          break;
      }
      ca[i] = (char) (c ^ k);
    }
    return new String(ca).intern();
  }

  private final DomainTabRegistry domains;
  /**
   * This is set while actionPerformed runs. Because the method is synchronized, a call from
   * another thread waits. The flag stops a nested call on the same thread, which the reentrant
   * monitor would let in, and makes it return at once.
   */
  private boolean running;

  public NewDomainAction(EventContext context, DomainTabRegistry registry) {
    super(context, actionName, actionDescription);
    setAccelerator(78, 2);
    Assert.notNull(registry);
    domains = registry;
  }

  public synchronized void actionPerformed(ActionEvent e) {
    if (running) {
      return;
    }
    running = true;
    try {
      WebConfigurationProvider config = WebConfigurationProvider.load(context);
      ServiceSetupWizard wizard = new ServiceSetupWizard(context);
      // These are the classes the configuration allows, and both validateServices and
      // addAllowedServices test descriptor classes against this list.
      List allowedClasses = Arrays.asList(config.getClasses());
      // Show the wizard again after a failure until the user cancels it
      while (!showWizard(wizard)) {
        try {
          // buildDomain throws a bare Exception after it has already shown its own notification
          // for a duplicate name or a rejected service. The catch below then fires an ErrorEvent
          // as well, and the wizard reappears.
          DomainDescriptor descriptor = buildDomain(wizard, allowedClasses, config.getLicense().getType());
          DomainTask task = new DomainTask(context, descriptor);
          task.runAndWait();
          DomainTab t = domains.createTab(descriptor);
          ToggleActionHandler handler = new ToggleActionHandler(context, t.getName());
          // This is called with a null event straight after the tab is created. The return that
          // follows leaves both loops, and finally still clears running.
          handler.actionPerformed(null);
          return;
        } catch (Throwable error) {
          new ErrorEvent(context, error, true).fire();
        }
      }
    } catch (Throwable error) {
      new ErrorEvent(context, error, true).fire();
    } finally {
      running = false;
    }
  }

  /**
   * A true result means cancelled, which ends the while loop in actionPerformed.
   */
  private boolean showWizard(ServiceSetupWizard wizard) {
    wizard.setVisible(true);
    wizard.dispose();
    return wizard.isCanceled();
  }

  private DomainDescriptor buildDomain(ServiceSetupWizard wizard, List allowedClasses, String licenseType)
          throws Throwable {
    DomainDescriptor domain = wizard.getDomainDescriptor();
    // A name that already has a tab is rejected before any service is added. The user is notified,
    // and a bare Exception sends control back to the wizard.
    if (domains.hasTab(domain.getName())) {
      notifyDuplicate(domain.getName());
      throw new Exception();
    }
    // The three wizard choices are added before the default services, so only they pass through
    // validateServices.
    domain.addServiceDescriptor(wizard.getFirstServiceDescriptor());
    domain.addServiceDescriptor(wizard.getThirdServiceDescriptor());
    domain.addServiceDescriptor(wizard.getSecondServiceDescriptor());
    if (!validateServices(domain.getServiceDescriptors(), allowedClasses, licenseType)) {
      throw new Exception();
    }
    addAllowedServices(domain, allowedClasses);
    attachConfigurations(domain);
    return domain;
  }

  private void notifyDuplicate(String domainName) {
    new Notification(context, notificationTitle, duplicateMessage).show(domainName);
  }

  /**
   * Checks each descriptor in turn and stops at the first problem. A PermissionException from the
   * dispatched request shows the permission notification. A class outside the allowed list shows
   * the rejection notice with the descriptor text and the license type. Either case returns false,
   * and when the stop flag read at entry is nonzero the loop ends after the first descriptor.
   */
  private boolean validateServices(ServiceDescriptor[] descriptors, List allowedClasses, String licenseType) {
    boolean b = MainFrame.stopFlag != 0;
    for (int i = 0; i < descriptors.length; i++) {
      ServiceDescriptor descriptor = descriptors[i];
      try {
        new ServiceDescriptorRequest(context, descriptor, null).dispatch();
        if (!allowedClasses.contains(descriptor.getClass())) {
          new Notification(context, notificationTitle, serviceRejectedMessage).show(new Object[]{
                  descriptor.toString(), licenseType});
          return false;
        }
      } catch (PermissionException e) {
        new Notification(context, notificationTitle, permissionMessage).show(descriptor);
        return false;
      }
      if (b) {
        break;
      }
    }
    return true;
  }

  /**
   * Adds, in array order, each default service whose class is allowed. For example, if only the
   * statistics and event descriptor classes are allowed and the stop flag is clear, those two are
   * added, statistics first.
   */
  private void addAllowedServices(DomainDescriptor domain, List allowedClasses) {
    boolean b = MainFrame.stopFlag != 0;
    for (int i = 0; i < defaultServices.length; i++) {
      ServiceDescriptor descriptor = defaultServices[i];
      if (allowedClasses.contains(descriptor.getClass())) {
        domain.addServiceDescriptor(descriptor);
      }
      if (b) {
        break;
      }
    }
  }

  private void attachConfigurations(DomainDescriptor domain)
          throws Throwable {
    // The configuration whose class equals the one named by strings[0] is cast to
    // SftpConfiguration, so that name must denote a class castable to SftpConfiguration.
    Configuration[] configurations = new ConfigurationLoader(context).load().getConfigurations();
    ObjectFinder finder = new ObjectFinder(new ClassEqualityCriterion(configurationClass == null
            ? (configurationClass = classForName(strings[0])) : configurationClass));
    SftpConfiguration sftpConfiguration = (SftpConfiguration) finder.find(configurations);
    // With no matching configuration the version step is skipped and the configurations are
    // attached unchanged. When there is a match, its version becomes strings[1] followed by the
    // localized versionKey text.
    if (sftpConfiguration != null) {
      sftpConfiguration.setSoftwareVersion(new StringBuffer().append(strings[1]).append(new StringResource(context,
              versionKey).toString()).toString());
    }
    domain.setConfigurations(configurations);
  }

  /**
   * ClassNotFoundException is wrapped in a NoClassDefFoundError with that exception as its cause.
   * configurationClass keeps the result after the first successful lookup.
   */
  static Class classForName(String string) {
    try {
      try {
        return Class.forName(string);
      } catch (ClassNotFoundException ex) {
        NoClassDefFoundError error = new NoClassDefFoundError();
        throw (NoClassDefFoundError) error.initCause(ex);
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
