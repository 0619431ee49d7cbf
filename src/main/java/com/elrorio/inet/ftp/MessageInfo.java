/*
 * Carries the parsed details of one listing entry. It holds a required name plus an optional size,
 * two dates, type, label, flags, sender, raw date and time text, and a map of string attributes.
 * Any field never set stays null. Flags are copied when stored and when returned, and the
 * attribute map is copied when returned, so callers cannot change those through references they
 * hold.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class MessageInfo {
  private String name;
  private Long size;
  private Date date;
  private Date lastModified;
  private MessageType type;
  private String label;
  private MessageFlags flags;
  private String sender;
  private String dateText;
  private String timeText;
  private Map attributes;

  /**
   * The name is checked with Assert.notNull before being stored, and attributes start empty.
   */
  public MessageInfo(String name) {
    Assert.notNull(name);
    this.name = name;
    attributes = new HashMap();
  }

  public String getName() {
    return name;
  }

  public Long getSize() {
    return size;
  }

  public void setSize(Long size) {
    this.size = size;
  }

  public Date getDate() {
    return date;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public Date getLastModified() {
    return lastModified;
  }

  public void setLastModified(Date lastModified) {
    this.lastModified = lastModified;
  }

  public MessageType getType() {
    return type;
  }

  public void setType(MessageType type) {
    this.type = type;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Each call returns a new copy, so two calls give different objects. Returns null when no flags
   * were set.
   */
  public MessageFlags getFlags() {
    return flags != null ? new MessageFlags(flags) : null;
  }

  public void setFlags(MessageFlags flags) {
    this.flags = flags != null ? new MessageFlags(flags) : null;
  }

  public String getSender() {
    return sender;
  }

  public void setSender(String sender) {
    this.sender = sender;
  }

  public String getDateText() {
    return dateText;
  }

  public void setDateText(String dateText) {
    this.dateText = dateText;
  }

  public String getTimeText() {
    return timeText;
  }

  public void setTimeText(String timeText) {
    this.timeText = timeText;
  }

  /**
   * The cast relies on putAttribute storing only Strings. An unknown name gives null.
   */
  public String getAttribute(String name) {
    return (String) attributes.get(name);
  }

  public void putAttribute(String name, String value) {
    attributes.put(name, value);
  }

  /**
   * Returns a snapshot: later puts do not appear in it, and edits to it do not reach this object.
   */
  public Map getAttributes() {
    return new HashMap(attributes);
  }
}
