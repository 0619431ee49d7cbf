/*
 * Contract for objects that report a name through getName.
 */
package com.elrorio.inet.mft.management.client.gui;

public interface Item {

    String getName();

}
