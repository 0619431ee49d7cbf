package com.elrorio.util.gui.tools;

/**
 * <p>
 * Data holder interface
 * </p>
 */
public interface LoadDataAction$DataHolder {
  void setData(byte[] data);
}
