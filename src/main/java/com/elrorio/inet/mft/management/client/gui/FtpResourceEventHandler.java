package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * <code>FtpResourceEventHandler</code> is a given entry point into the
 * GUI subsystem in order to support creation and display of FTP resources.
 */
public class FtpResourceEventHandler extends BindingBase {
  /**
   * Creates a new FtpResourceEventHandler object.
   *
   * @param context
   *          The event context.
   */
  public FtpResourceEventHandler(EventContext context) {
    super(context);
  }

  /**
   * Implements the behavior necessary to create and show a new FTP
   * resource GUI.
   *
   * @param event
   *          The GUI event that triggered this handler.
   */
  public void onChange(ResourceEvent event) {
    ResourceDescriptor resource = event.getResourceDescriptor();

    if (resource instanceof FtpResourceDescriptor) {
      event.setResponse(new FtpResourcePanel(
          context,
          getAliases2(),
          (FtpResourceDescriptor) resource));
    }
  }

  /**
   * Implements the behavior necessary to determine what information
   * should be used to describe an FTP resource.
   *
   * @param event
   *          An event indicating that information about an FTP resource
   *          should be computed.
   */
  public void onDataEvent(ResourceDescriptorEvent event) {
    ResourceDescriptor resource = event.getDescriptor();

    if (resource instanceof FtpResourceDescriptor) {
      event.setResult(new FtpResourceInfo((FtpResourceDescriptor) resource));
    }
  }

  /**
   * Implements the behavior necessary to create and add a new FTP
   * resource GUI.
   *
   * @param event
   *          The listener event that triggered this handler.
   */
  public void handle(ListenerEvent event) {
    event.addHandler(new FtpResourcePanel(context, getAliases2(), true));
  }
}
