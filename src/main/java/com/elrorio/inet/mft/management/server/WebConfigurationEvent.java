/*
 * Request event that asks bound handlers for the web configuration, its tagged property sets and a
 * byte payload. dispatch visits each handler as a ResponseEventHandler, then asserts that one of
 * them answered through set. set stores all three values and marks the event handled. Until set is
 * called, the getters return null.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class WebConfigurationEvent extends Event {
  private WebConfiguration webConfiguration;
  private TaggedProperties[] properties;
  private byte[] data;

  public WebConfigurationEvent(EventContext eventContext) {
    super(eventContext);
  }

  public WebConfiguration getWebConfiguration() {
    return this.webConfiguration;
  }

  public TaggedProperties[] getProperties() {
    return this.properties;
  }

  public byte[] getData() {
    return this.data;
  }

  /**
   * All three values must be non-null. A later call replaces the values stored by an earlier one.
   */
  public void set(WebConfiguration webConfiguration, TaggedProperties[] taggedPropertiesArray, byte[] data) {
    Assert.notNull(webConfiguration);
    this.webConfiguration = webConfiguration;
    Assert.notNull(taggedPropertiesArray);
    this.properties = taggedPropertiesArray;
    Assert.notNull(data);
    this.data = data;
    this.setHandled();
  }

  public WebConfigurationEvent dispatch() {
    this.iterateHandlers();
    // Fails when no handler called set, so callers of dispatch can rely on the getters holding
    // values.
    this.assertHandled();
    return this;
  }

  /**
   * Casts every visited handler, so only ResponseEventHandler instances may be bound for this
   * event.
   */
  protected void accept(EventHandler eventHandler) {
    ((ResponseEventHandler)eventHandler).handleWebConfiguration(this);
  }
}
