/*
 * Describes a WebDAV service for display and binding checks by combining its descriptor with the
 * web server configuration. getHost and getLabel reload the web configuration through
 * WebConfigurationProvider on every call. Each builds a text with an HTTP part and/or an HTTPS
 * part, according to what the descriptor allows, showing addresses or ports respectively; any
 * failure while doing so yields a single space. isSupportedOn compares an address and port against
 * both web bindings. The context and descriptor are checked non-null and fixed at construction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

class WebDavServiceInfo implements ServiceInfo {

  /**
   * Used by index: 3 and 2 prefix the HTTP and HTTPS parts, 1 separates them, 0 replaces a value
   * whose protocol is disabled, and 4 is the service name.
   */
  private static final String[] messages = {
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble(""))
  };

  private final EventContext context;

  private final WebDavServiceDescriptor descriptor;

  public WebDavServiceInfo(EventContext context, WebDavServiceDescriptor descriptor) {
    Assert.notNull(context);
    this.context = context;
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public String getName() {
    return messages[4];
  }

  /**
   * For example, with both protocols allowed, HTTP enabled and HTTPS disabled, the result is
   * messages[3] + the HTTP address + messages[1] + messages[2] + messages[0]. With neither
   * protocol allowed, the result is an empty string.
   */
  public String getHost() {
    try {
      WebConfiguration configuration = WebConfigurationProvider.loadFromOption(context).getWebConfiguration();
      StringBuffer buffer = new StringBuffer();
      if (descriptor.getHttpAllowed()) {
        buffer.append(messages[3]).append(configuration.getHttpEnabled() ? configuration.getHttpAddress() : messages[0]);
      }
      if (descriptor.getHttpsAllowed()) {
        // The separator is added only when an HTTP part was already appended, so an HTTPS-only
        // result has no leading separator.
        buffer.append(buffer.length() > 0 ? messages[1] : "");
        buffer.append(messages[2]).append(configuration.getHttpsEnabled() ? configuration.getHttpsAddress() : messages[0]);
      }
      return buffer.toString();
    } catch (Throwable ex) {
      return " ";
    }
  }

  /**
   * Same structure as getHost, but shows the port numbers instead of the addresses.
   */
  public String getLabel() {
    try {
      WebConfiguration configuration = WebConfigurationProvider.loadFromOption(context).getWebConfiguration();
      StringBuffer buffer = new StringBuffer();
      if (descriptor.getHttpAllowed()) {
        buffer.append(messages[3]).append(configuration.getHttpEnabled() ? Integer.toString(configuration.getHttpPort()) : messages[0]);
      }
      if (descriptor.getHttpsAllowed()) {
        buffer.append(buffer.length() > 0 ? messages[1] : "");
        buffer.append(messages[2]).append(configuration.getHttpsEnabled() ? Integer.toString(configuration.getHttpsPort()) : messages[0]);
      }
      return buffer.toString();
    } catch (Throwable ex) {
      return " ";
    }
  }

  public String getVersion() {
    return "";
  }

  public ServiceDescriptor getServiceDescriptor() {
    return descriptor;
  }

  /**
   * Returns false for every host; bindings are matched only by isSupportedOn.
   */
  public boolean isSupported(String host) {
    return false;
  }

  /**
   * Matches either the HTTP or the HTTPS binding. It does not look at the enabled flags or the
   * descriptor's allowed flags, and any exception makes it return false.
   */
  public boolean isSupportedOn(String address, int port) {
    try {
      WebConfiguration configuration = WebConfigurationProvider.loadFromOption(context).getWebConfiguration();
      return InetTools.sameBinding(address, port, configuration.getHttpAddress(), configuration.getHttpPort()) || InetTools.sameBinding(address, port, configuration.getHttpsAddress(), configuration.getHttpsPort());
    } catch (Throwable ex) {
      return false;
    }
  }

  private static char[] scramble(String string) {
    // A one-character string has its char XORed with a fixed value; any other length passes
    // through unchanged.
    return (string.toCharArray().length == 1 ? new char[]{(char) (string.toCharArray()[0] ^ 34)} : string.toCharArray());
  }

  // XORs each character with a key chosen by its position modulo 5
  private static String unscramble(char[] cryptic) {
    // XORs the passed array in place and interns the result.
    char[] result = cryptic;
    for (int idx = 0, len = result.length; idx < len; idx++) {
      result[idx] ^= (idx % 5 == 0 ? 95 : (idx % 5 == 1 ? 49 : (idx % 5 == 2 ? 24 : (idx % 5 == 3 ? 5 : 34))));
    }
    return new String(result).intern();
  }
}
