/*
 * Holds ten independent boolean message flags, all false on creation, each read and written
 * through plain accessors. MailListParser combines selected flags into a folder or message
 * permission string.
 */
package com.elrorio.inet.ftp;

public final class MessageFlags {
  private boolean answered;
  private boolean flagged;
  private boolean draft;
  private boolean seen;
  private boolean recent;
  private boolean deleted;
  private boolean expunged;
  private boolean junk;
  private boolean marked;
  private boolean listed;

  public MessageFlags() {
  }

  /**
   * MessageInfo uses this copy constructor on both store and return, so changing a returned object
   * never alters the stored flags. A null source throws NullPointerException.
   */
  public MessageFlags(MessageFlags source) {
    answered = source.answered;
    flagged = source.flagged;
    draft = source.draft;
    seen = source.seen;
    recent = source.recent;
    deleted = source.deleted;
    expunged = source.expunged;
    junk = source.junk;
    marked = source.marked;
    listed = source.listed;
  }

  public boolean isAnswered() {
    return answered;
  }

  public void setAnswered(boolean answered) {
    this.answered = answered;
  }

  public boolean isFlagged() {
    return flagged;
  }

  public void setFlagged(boolean flagged) {
    this.flagged = flagged;
  }

  public boolean isDraft() {
    return draft;
  }

  public void setDraft(boolean draft) {
    this.draft = draft;
  }

  public boolean isSeen() {
    return seen;
  }

  public void setSeen(boolean seen) {
    this.seen = seen;
  }

  public boolean isRecent() {
    return recent;
  }

  public void setRecent(boolean recent) {
    this.recent = recent;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  public boolean isExpunged() {
    return expunged;
  }

  public void setExpunged(boolean expunged) {
    this.expunged = expunged;
  }

  public boolean isJunk() {
    return junk;
  }

  public void setJunk(boolean junk) {
    this.junk = junk;
  }

  public boolean isMarked() {
    return marked;
  }

  public void setMarked(boolean marked) {
    this.marked = marked;
  }

  public boolean isListed() {
    return listed;
  }

  public void setListed(boolean listed) {
    this.listed = listed;
  }
}
