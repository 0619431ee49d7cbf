package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Event dispatched with the web configuration of the application.
 */
public class WebConfigurationEvent2 extends Event {

  private final WebConfiguration          configuration;
  private final TaggedProperties[] properties;
  private final byte[]             data;

  /**
   * Creates a new web configuration event.
   *
   * @param context        the event context.
   * @param configuration  the configuration to dispatch.
   * @param properties     the application properties to dispatch.
   * @param data           the configuration data.
   */
  public WebConfigurationEvent2(EventContext context, WebConfiguration configuration, TaggedProperties[] properties, byte[] data) {
    super(context);
    Assert.notNull(configuration);
    this.configuration = configuration;
    Assert.notNull(properties);
    this.properties = properties;
    Assert.notNull(data);
    this.data = data;
  }

  /**
   * Returns the web configuration.
   *
   * @return the web configuration.
   */
  public WebConfiguration getConfiguration() {
    return configuration;
  }

  /**
   * Returns the list of application properties.
   *
   * @return the application properties.
   */
  public TaggedProperties[] getProperties() {
    return properties;
  }

  /**
   * Returns the configuration data.
   *
   * @return the configuration data.
   */
  public byte[] getData() {
    return data;
  }

  /**
   * Notifies the configuration event.
   */
  public void dispatch() {
    iterateHandlers();
  }

  protected void accept(EventHandler handler) {
    ((WebConfigurationEventHandler)handler).onEvent(this);
  }

}
